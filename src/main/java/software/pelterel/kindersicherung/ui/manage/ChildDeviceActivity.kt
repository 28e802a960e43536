package software.pelterel.kindersicherung.ui.manage

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.device.ChildDeviceRepository
import software.pelterel.kindersicherung.device.DeviceList
import software.pelterel.kindersicherung.manage.ConfigManager
import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.manage.ManagerProvider
import software.pelterel.kindersicherung.manage.base.BaseManager
import software.pelterel.kindersicherung.manage.policy.ChangeTrackingPolicy
import software.pelterel.kindersicherung.manage.policy.LocalRestrictionManager
import software.pelterel.kindersicherung.manage.policy.PremiumLimitedPolicy
import software.pelterel.kindersicherung.manage.remote.RemoteRestrictionManager
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.screen.base.BillingActivity
import software.pelterel.kindersicherung.service.child.RestrictionScheduler
import software.pelterel.kindersicherung.service.parent.sync.ParentSyncIntentService
import software.pelterel.kindersicherung.status.ChildDeviceStatus
import java.util.concurrent.Executors

/**
 * The base of the screens that edit one device. Without the "childDeviceId" extra it edits this
 * child device through its LocalRestrictionManager; with it, a parent edits that child's last
 * status through a ConfigManager, whose difference is stored as the device's local change for
 * ParentSyncIntentService to send. Both stand under the free tier's PremiumLimitedPolicy.
 */
open class ChildDeviceActivity : BillingActivity(), ManagerProvider {
    private val childDeviceId: String? by lazy { intent.getStringExtra("childDeviceId") }
    private var remote: RemoteRestrictionManager? = null
    private var configManager: ConfigManager? = null
    override lateinit var manager: Manager
    var deviceList: DeviceList? = null
        private set

    /**
     * The device edited here, as the screens that this one opens need it: null for this device.
     */
    override val name: String?
        get() = childDeviceId

    override fun onCreate(savedInstanceState: Bundle?) {
        val deviceId = childDeviceId
        // Built before super.onCreate, since fragments restored there can read the manager through
        // ManagerProvider.
        manager = PremiumLimitedPolicy(if (deviceId == null) {
            ChangeTrackingPolicy(LocalRestrictionManager.obtain(this), this)
        } else {
            // Only the device ID is known here; onDeviceListChanged sets the stored status once
            // the list arrives.
            val remote = RemoteRestrictionManager(
                ChildDeviceStatus(0, 0, deviceId, null, 0, null, null, null, null, null, null, null)
            )
            this.remote = remote
            ConfigManager(remote).also { configManager = it; it.setEnabled(true); it.setActive(true) }
        }, this)
        super.onCreate(savedInstanceState)
        if (deviceId != null) {
            // Only a parent editing a child needs the list of devices.
            ChildDeviceRepository.observeDevices(this, true).observe(this, Observer { onDeviceListChanged(it) })
        }
    }

    override fun onStart() {
        super.onStart()
        manager.start()
    }

    override fun onStop() {
        (manager as BaseManager).flushPending()
        manager.stop()
        super.onStop()
    }

    /**
     * Applies what was changed: a child device enforces its rules again, a parent sends the
     * changes to its children.
     */
    override fun start() {
        if (childDeviceId == null) {
            RestrictionScheduler.refreshRestrictions(this)
        } else {
            ParentSyncIntentService.start(this)
        }
    }

    open fun onSettingsRefreshed() {
    }

    open fun onDeviceListChanged(deviceList: DeviceList?) {
        // True only for the first list delivered, so the configuration and its listener are set
        // only once.
        val first = this.deviceList == null
        this.deviceList = deviceList
        // A list without this device returns early, before any screen is refreshed.
        val device = deviceList?.getDevicesById()?.get(childDeviceId) ?: return
        remote?.setStatus(device.childDeviceStatus)
        val configManager = configManager
        if (first && configManager != null) {
            // the changes not yet sent are edited further; each edit is stored for the next sync
            configManager.setConfiguration(device.localConfigurationDifference ?: ConfigurationDifference.empty)
            configManager.setListener(object : ConfigManager.ConfigListener {
                override fun onConfigurationChanged(configuration: ConfigurationDifference) {
                    val json = configuration.toJson()
                    val database = AppDatabaseHolder.getDatabase(applicationContext)
                    // One shared storage thread keeps writes off the main thread and in the order
                    // they were made.
                    storage.execute { database.childDeviceDao().setLocalChange(device.deviceId, json) }
                }
            })
        }
        onSettingsRefreshed()
    }

    /**
     * Opens the same screen for another of the parent's child devices.
     */
    fun selectChildDevice(deviceId: String?) {
        // Only a different device that is in the parent's list opens; finish keeps the screens
        // from stacking.
        if (deviceId != childDeviceId && deviceList?.getDevicesById()?.containsKey(deviceId) == true) {
            startActivity(Intent(this, javaClass).putExtra("childDeviceId", deviceId))
            finish()
        }
    }

    companion object {
        /**
         * Shared by all instances, so saves from a screen that has finished and from its successor
         * run in order.
         */
        private val storage = Executors.newSingleThreadExecutor()
    }
}
