/*
 * Runs after the device boots: logs the boot when child logging is on, sets the reboot flag of a
 * protected child device from its rebootManipulation setting, then refreshes restrictions.
 */
package software.pelterel.kindersicherung.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import software.pelterel.kindersicherung.util.AppLogger
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.prefs.AppSettings.UserRole
import software.pelterel.kindersicherung.service.child.RestrictionScheduler

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (AppSettings.get(context).childSettings.logging) {
            AppLogger.getInstance(context).log("boot")
        }
        if (AppSettings.get(context).role == UserRole.child) {
            if (AppSettings.get(context).childSettings.isProtected()) {
                // With restart restriction the device comes up restricted; otherwise any lock from
                // the reboot is cleared.
                if (AppSettings.get(context).childSettings.rebootManipulation) {
                    AppSettings.get(context).childSettings.setDidReboot(true)
                } else {
                    AppSettings.get(context).childSettings.setDidReboot(false)
                }
            }
        }
        // Sits outside the role check, so parent devices and unprotected child devices refresh
        // too.
        RestrictionScheduler.refreshRestrictions(context)
    }
}
