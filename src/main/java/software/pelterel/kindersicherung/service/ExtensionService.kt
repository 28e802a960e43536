/*
 * Handles intents one at a time on an IntentService worker thread. It acts on two actions, and
 * only when this device's role is child.
 */
package software.pelterel.kindersicherung.service

import android.app.IntentService
import android.content.Intent
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.receiver.ChildRestrictionsEnforcer
import software.pelterel.kindersicherung.service.child.RestrictionScheduler

class ExtensionService : IntentService("ExtensionService") {
    override fun onCreate() {
        super.onCreate()

        // Restrictions are refreshed each time the service is created, before any queued intent is
        // handled.
        RestrictionScheduler.refreshRestrictions(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        // Any other action is ignored.
        when (intent.action) {
            "device_admin_manipulation" -> {
                // The role is read from settings on each intent, so a role change applies from the
                // next intent on.
                if (AppSettings.DeviceTimeZone[this].role == AppSettings.UserRole.child) {
                    AppSettings.DeviceTimeZone[this].childSettings.setDeviceAdminManipulation(true)
                }
            }
            "device_unlocked" -> {
                if (AppSettings.DeviceTimeZone[this].role == AppSettings.UserRole.child) {
                    ChildRestrictionsEnforcer.enforce(this)
                }
            }
        }
    }

    companion object
}
