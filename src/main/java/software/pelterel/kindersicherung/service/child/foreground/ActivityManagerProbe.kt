/*
 * Reports the foreground package on older platforms from the top activity of the most recent
 * running task.
 */
package software.pelterel.kindersicherung.service.child.foreground

import android.app.ActivityManager
import android.content.Context

@Suppress("DEPRECATION")
internal class ActivityManagerProbe(context: Context) : ForegroundAppSource() {
    private val activityManager =
            context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    override fun currentPackage(): String? {
        return try {
            val task = activityManager.getRunningTasks(1)[0]
            // A null top activity throws here through !! and is caught below, so that case returns
            // null.
            val activity = task.topActivity!!
            activity.packageName
        } catch (e: NullPointerException) {
            // top activity not available
            null
        }
    }
}
