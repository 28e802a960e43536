/*
 * Acts on the manipulation flags kept in child settings: each set flag is cleared first and then
 * answered with a toast or by opening the permission screen that must be granted again. Both
 * screens can open in one call. Restrictions are refreshed last, after every flag is handled.
 */
package software.pelterel.kindersicherung.receiver

import android.content.Context
import android.content.Intent
import android.widget.Toast
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.service.child.RestrictionScheduler
import software.pelterel.kindersicherung.ui.manage.authentication.FilterNotificationsSettingsActivity
import software.pelterel.kindersicherung.ui.permission.UsageStatsPermissionActivity

object ChildRestrictionsEnforcer {
    fun enforce(context: Context) {
        // Clearing before acting means each flag is answered once until something sets it again.
        if (AppSettings.get(context).childSettings.isDeviceAdminManipulated()) {
            AppSettings.get(context).childSettings.setDeviceAdminManipulation(false)
            Toast.makeText(context, R.string.child_blocked, Toast.LENGTH_LONG).show()
        }
        if (AppSettings.get(context).childSettings.isUsageStatsManipulated()) {
            AppSettings.get(context).childSettings.setUsageStatsManipulation(false)
            // FLAG_ACTIVITY_NEW_TASK is needed because the context here can be a receiver's rather
            // than an activity.
            context.startActivity(
                Intent(
                    context, UsageStatsPermissionActivity::class.java
                )
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        // Only clears the flag; no screen or message follows.
        if (AppSettings.get(context).childSettings.didReboot()) {
            AppSettings.get(context).childSettings.setDidReboot(false)
        }
        if (AppSettings.get(context).childSettings.isNotificationAccessManipulated()) {
            AppSettings.get(context).childSettings.setNotificationAccessManipulation(false)
            context.startActivity(
                Intent(
                    context, FilterNotificationsSettingsActivity::class.java
                )
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        RestrictionScheduler.refreshRestrictions(context)
    }
}
