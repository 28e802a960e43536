package software.pelterel.kindersicherung.prefs

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.orhanobut.hawk.Hawk
import software.pelterel.kindersicherung.ExtensionComponents
import software.pelterel.kindersicherung.serialization.HawkJsonParser
import java.util.TimeZone

/**
 * The app's settings, stored with Hawk: the role of this device, the settings of a child device and
 * the configuration of a parent device. DeviceTimeZone reaches the one instance of the process.
 */
class AppSettings private constructor(context: Context) {
    enum class UserRole { child, parent }

    private val rolePref = Preference<String?>("user_role", null)

    /**
     * Null until a role is stored. A stored name that is no UserRole constant makes valueOf throw.
     */
    var role: UserRole?
        get() = rolePref.get()?.let { UserRole.valueOf(it) }
        set(value) = rolePref.set(value?.name)

    /**
     * Built on first use, after initialize has set up Hawk.
     */
    val childSettings by lazy { ChildSettings(context) }

    val configuration = ParentConfiguration()

    /**
     * The time zone the rules of this device are kept in.
     */
    val timeZone: TimeZone
        get() = childSettings.getTimeZone()

    var firstSyncTime: Long by Preference("first_sync_time", 0L).asProperty()

    val extension = Extension(context)

    /**
     * Widget ids are stored comma-joined, as "3,7". The empty default gives an empty set, and an
     * entry that is no number makes toInt throw.
     */
    private val widgetIdsPref = Preference("widget_ids", "")

    /**
     * The home-screen widgets that show the remaining times.
     */
    var widgetIds: Set<Int>
        get() = widgetIdsPref.get().split(',').filter { it.isNotEmpty() }.map { it.toInt() }.toSet()
        set(value) = widgetIdsPref.set(value.joinToString(","))

    /**
     * The separate extension app that guards against manipulation.
     */
    class Extension(private val context: Context) {
        private val packageName = ExtensionComponents.getControlService().packageName

        // True exactly when the package manager has package info for the extension.
        val isEnabled: Boolean
            get() = try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

        /**
         * Asks the user to uninstall the extension.
         */
        fun remove() {
            // NEW_TASK is needed because this context need not be an activity.
            context.startActivity(
                Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    companion object DeviceTimeZone {
        private var instance: AppSettings? = null

        fun initialize(context: Context) {
            // Hawk is built before AppSettings, whose preferences read from and write to it.
            Hawk.init(context).setParser(HawkJsonParser).build()
            instance = AppSettings(context.applicationContext)
        }

        @JvmStatic
        operator fun get(context: Context): AppSettings {
            // Initializes on first use, so callers need not call initialize beforehand.
            if (instance == null) initialize(context)
            return instance!!
        }

        @JvmStatic
        fun getInstance(context: Context) = get(context)
    }
}
