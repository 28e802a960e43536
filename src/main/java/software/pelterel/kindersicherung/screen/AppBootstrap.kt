package software.pelterel.kindersicherung.screen

import android.app.Activity
import software.pelterel.kindersicherung.util.AppLogger

/**
 * The one-time work of a screen that may be the first one the user sees: with writeVerboseLog it
 * notes the start in the app's log.
 */
object AppBootstrap {
    /**
     * Only the activity's simple class name is logged, so nothing from its intent or extras
     * reaches the log.
     */
    fun onActivityCreated(activity: Activity, writeVerboseLog: Boolean) {
        if (writeVerboseLog) {
            AppLogger.getInstance(activity).log("started: " + activity.javaClass.simpleName)
        }
    }
}
