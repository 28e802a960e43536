/*
 * Supplies a Manager, an optional name and a start hook.
 */
package software.pelterel.kindersicherung.manage

interface ManagerProvider {
    val manager: Manager
    val name: String?
    fun start()
}
