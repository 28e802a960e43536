/*
 * Routes restriction updates by user role. On a child device it lifts a package's suspension and
 * lets RestrictionService allow it once, or starts the service to recompute restrictions. For
 * other roles, refreshRestrictions cancels the alarm for StartIfNecessaryReceiver.
 */
package software.pelterel.kindersicherung.service.child

import android.app.AlarmManager
import android.content.Context
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.receiver.StartIfNecessaryReceiver

/**
 * Handles scheduling of restriction service and app suspend apis
 */
object RestrictionScheduler {
    fun startRestriction(context: Context, foregroundPackage: String) {
        if (AppSettings.get(context).role === AppSettings.UserRole.child) {
            SuspendDispatcher.endSuspendApp(context, foregroundPackage)
            RestrictionService.allowOnce(context, foregroundPackage)
        }
    }

    fun refreshRestrictions(context: Context) {
        if (AppSettings.get(context).role === AppSettings.UserRole.child) {
            // initiate update
            RestrictionService.start(context)
        } else {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling matches the scheduled alarm by an equal PendingIntent, so the same
            // factory method builds it.
            alarmManager.cancel(StartIfNecessaryReceiver.createPendingIntent(context))
        }
    }
}
