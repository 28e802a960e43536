/*
 * Refreshes restrictions whenever its broadcast fires; createPendingIntent gives other code an
 * immutable broadcast PendingIntent aimed at it.
 */
package software.pelterel.kindersicherung.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import software.pelterel.kindersicherung.service.child.RestrictionScheduler

class StartIfNecessaryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        RestrictionScheduler.refreshRestrictions(context)
    }

    companion object {
        /**
         * The fixed request code and explicit intent make repeated calls match one PendingIntent,
         * so the result can also cancel an earlier one.
         */
        fun createPendingIntent(context: Context): PendingIntent {
            return PendingIntent.getBroadcast(
                context,
                16755,
                Intent(context, StartIfNecessaryReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}
