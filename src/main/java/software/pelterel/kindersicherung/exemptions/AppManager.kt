package software.pelterel.kindersicherung.exemptions

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo

/**
 * Reads the apps of this device that the launcher shows.
 */
object AppManager {
    fun emptyProfile() = ChildProfile(emptyMap())

    /**
     * One entry per package; an app with several launcher entries lists the other labels as
     * subtitles.
     */
    fun load(context: Context): ChildProfile {
        val packageManager = context.packageManager
        val launcherEntries = packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
        )
        val apps = LinkedHashMap<String, AppCategoryItem>()
        // Groups launcher activities by package, so an app with several launcher entries becomes
        // one item.
        for ((packageName, entries) in launcherEntries.groupBy { it.activityInfo.packageName }) {
            val application = entries.first().activityInfo.applicationInfo
            val title = application.loadLabel(packageManager).toString()
            // Labels equal to the app's own label are dropped, and the set removes duplicate
            // labels.
            val labels = entries.map { it.loadLabel(packageManager).toString() }.filter { it != title }.toSet()
            // FLAG_SYSTEM marks apps of the system image; ChildProfile.userApps leaves those out.
            apps[packageName] = AppCategoryItem(packageName, title, application.flags and ApplicationInfo.FLAG_SYSTEM != 0, labels)
        }
        return ChildProfile(apps)
    }
}
