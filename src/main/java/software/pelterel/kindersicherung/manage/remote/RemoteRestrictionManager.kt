/*
 * Exposes a ChildDeviceStatus snapshot through the Manager interface in remote mode. setStatus
 * stores the snapshot both in a field, which backs the plain getters, and in a LiveData from which
 * the categories and status streams are mapped. Replacing the snapshot therefore updates both
 * views at once.
 */
package software.pelterel.kindersicherung.manage.remote

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.TimeZone
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.exemptions.AppManager
import software.pelterel.kindersicherung.exemptions.ChildProfile
import software.pelterel.kindersicherung.extensions.map
import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.manage.MockManager
import software.pelterel.kindersicherung.status.ChildDeviceStatus

class RemoteRestrictionManager(status: ChildDeviceStatus) : MockManager() {
    private var currentStatus: ChildDeviceStatus? = null

    private val statusLiveData: MutableLiveData<ChildDeviceStatus?> =
        MutableLiveData<ChildDeviceStatus?>().also { it.value = null }
    private val usage: LiveData<AppBlockList> =
        statusLiveData.map { s -> s?.categories ?: AppBlockList.empty() }
    private val apps: LiveData<ChildProfile> =
        statusLiveData.map { s -> s?.apps ?: AppManager.emptyProfile() }

    init {
        setStatus(status)
    }

    /**
     * Assigns LiveData.value, so it must be called on the main thread.
     */
    fun setStatus(status: ChildDeviceStatus) {
        this.currentStatus = status
        statusLiveData.value = status
    }

    override val isEnabled: Boolean
        get() = false

    /**
     * When no snapshot is held, the getters fall back to zero times, version 0 and the device's
     * default time zone.
     */
    override val blockedUntil: Long
        get() = currentStatus?.blockedUntilOrZero ?: 0L

    override val disabledUntil: Long
        get() = currentStatus?.disabledUntil ?: 0L

    override val status: LiveData<ChildProfile>
        get() = apps

    override val categories: LiveData<AppBlockList>
        get() = usage

    override val mode: Manager.Mode
        get() = Manager.Mode.remote

    override val timeZone: TimeZone
        get() = currentStatus?.timezone ?: TimeZone.getDefault()

    override val versionCode: Int
        get() = currentStatus?.version ?: 0
}
