package software.pelterel.kindersicherung.service.child

import android.content.Context
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.util.AppLogger

/**
 * Notes an app that is in no category, once each time another one comes up, in the log when
 * logging is on.
 */
object UncategorizedApps {
    private var lastReported: String? = null

    fun report(context: Context, packageName: String) {
        // Only a change of package is noted: the same app reported again and again logs once,
        // while A, B, A logs three times.
        if (packageName != lastReported) {
            // Set before the logging check, so an app first reported while logging was off is not
            // logged later either.
            lastReported = packageName
            if (AppSettings.get(context).childSettings.logging) {
                AppLogger.getInstance(context).log("app without category: $packageName")
            }
        }
    }
}
