package software.pelterel.kindersicherung.exemptions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import software.pelterel.kindersicherung.ExtensionComponents
import software.pelterel.kindersicherung.prefs.AppSettings

/**
 * Apps that are never limited: this app, its extension, the home screen, and the system UI unless
 * the child settings count it as a regular app.
 */
object ExemptAppFilter {
    fun isExempt(packageName: String, context: Context): Boolean {
        // Checked first, so this app and its extension are exempt whatever the settings say.
        if (packageName == context.packageName || packageName == ExtensionComponents.getControlService().packageName) {
            return true
        }
        if (packageName == "com.android.systemui") {
            return !AppSettings.get(context).childSettings.isSystemUiRegularApp
        }
        // If this resolves to null, the package is not exempt.
        val home = context.packageManager.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY
        )
        return home?.activityInfo?.packageName == packageName
    }
}
