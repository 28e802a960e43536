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
        if (AppSettings.get(context).settings().shouldLogBoot()) {
            AppLogger.getInstance(context).log("boot")
        }
        // Only a child device changes restriction state at boot; other roles just refresh and
        // commit.
        if (AppSettings.get(context).role == UserRole.child) {
            if (AppSettings.get(context).settings().isProtectionEnabled) {
                // With restart restriction the device comes up restricted; otherwise any lock is
                // cleared by setting lockedUntil to -1.
                if (AppSettings.get(context).settings().isRestartRestricted) {
                    AppSettings.get(context).settings().isRestricted = true
                } else {
                    AppSettings.get(context).settings().lockedUntil = -1
                }
            }
        }
        RestrictionScheduler.refreshRestrictions(context)
        // Commit comes last so every change above is saved together.
        AppSettings.get(context).settings().commit()
    }
}
