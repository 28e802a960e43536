/*
 * Refreshes restrictions on every broadcast it receives, without reading the intent.
 */
package software.pelterel.kindersicherung.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import software.pelterel.kindersicherung.service.child.RestrictionScheduler

class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        RestrictionScheduler.refreshRestrictions(context)
    }
}
