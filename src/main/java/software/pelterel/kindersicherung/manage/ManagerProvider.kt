package software.pelterel.kindersicherung.manage

interface ManagerProvider {
    fun getManager(): Manager
    fun getName(): String?
    fun start()
}
