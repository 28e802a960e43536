/*
 * Keeps the device admin manipulation flag and the reboot flag in step with the admin state, and
 * warns a child who tries to turn admin off. A successful unlock hands off to
 * ChildRestrictionsEnforcer.
 */
package software.pelterel.kindersicherung.receiver

import android.content.Context
import android.content.Intent
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.prefs.AppSettings.UserRole
import software.pelterel.kindersicherung.service.child.RestrictionScheduler

class DeviceAdminReceiver : android.app.admin.DeviceAdminReceiver() {
    override fun onEnabled(context: Context, intent: Intent) {
        super.onEnabled(context, intent)
        // Granting admin clears any manipulation flag left from an earlier disable request.
        AppSettings.get(context).childSettings.setDeviceAdminManipulation(false)
    }

    /**
     * Android shows the returned text to the user before disabling; null, returned for non-child
     * roles, shows no warning. The flag is set only when rebootManipulation is on, and the refresh
     * runs first for every role.
     */
    override fun onDisableRequested(context: Context, intent: Intent): CharSequence? {
        RestrictionScheduler.refreshRestrictions(context)
        var result: CharSequence? = null
        if (AppSettings.get(context).role == UserRole.child) {
            if (AppSettings.get(context).childSettings.rebootManipulation) {
                AppSettings.get(context).childSettings.setDeviceAdminManipulation(true)
            }
            result = context.getString(R.string.admin_permission_reason)
        }
        return result
    }

    override fun onDisabled(context: Context, intent: Intent) {
        AppSettings.get(context).childSettings.setDeviceAdminManipulation(false)
        // Once admin is gone, the lock from a reboot is cleared so the device is not left locked.
        AppSettings.get(context).childSettings.setDidReboot(false)
    }

    override fun onPasswordSucceeded(context: Context, intent: Intent) {
        ChildRestrictionsEnforcer.enforce(context)
    }
}
