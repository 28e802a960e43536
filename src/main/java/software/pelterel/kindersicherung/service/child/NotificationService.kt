/*
 * Watches notifications posted on the device and, when the filter rules say so, cancels the
 * original and posts a low-priority placeholder that names the source app. filterNotification
 * returns Keep or Replace. It bases the choice on the user role, the child settings, exempt apps,
 * system-app flags, trusted remote time and the app's category limit obtained through UsageLimit.
 * The companion reports whether the SDK level supports listeners and whether this package has been
 * granted notification access.
 */
package software.pelterel.kindersicherung.service.child

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.exemptions.ExemptAppFilter
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.util.RemoteTime

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class NotificationService : NotificationListenerService() {
    companion object {
        private val sdkSupported: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        val isSupported: Boolean
            get() {
                return sdkSupported
            }

        @SuppressLint("InlinedApi")
        fun isActive(context: Context): Boolean {
            if (!isSupported) return false
            // Notification access is granted by the user in system settings; this checks whether
            // this package is in the set of enabled listener packages.
            return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.packageName)

        }
    }

    val notificationManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    enum class FilterAction {
        Keep, Replace
    }

    /**
     * The checks run in order and the first match decides: a non-child role, disabled filtering,
     * an exempt package, an ongoing notification or a system app all keep the notification.
     */
    private fun filterNotification(notification: StatusBarNotification): FilterAction {
        // check if child
        if (AppSettings.get(this).role !== AppSettings.UserRole.child) return FilterAction.Keep
        // check if notification filtering is enabled
        if (!AppSettings.get(this).childSettings.filterNotifications) return FilterAction.Keep

        val packageName = notification.packageName
        // don't filter exempt notifications
        if (ExemptAppFilter.isExempt(packageName, this)) return FilterAction.Keep
        // don't filter ongoing notifications
        if (notification.isOngoing) return FilterAction.Keep
        // don't filter system apps
        try {
            val info = packageManager.getApplicationInfo(notification.packageName, 0)
            if ((info.flags and ApplicationInfo.FLAG_SYSTEM) != 0) return FilterAction.Keep
        } catch (e: PackageManager.NameNotFoundException) {
            // is this possible?
        }
        val remoteTime = RemoteTime.getInstance(this)
        val hasTime = remoteTime.hasTime()
        val settings = AppSettings.get(this).childSettings

        // disabled needs a known time before disabledUntil. blocked holds when blockedUntil is
        // nonzero and either no trusted time exists or that time has not passed it, so
        // blockedUntil 1000 with no remote time still counts as blocked.
        val disabled = hasTime && remoteTime.currentTime < settings.disabledUntil
        val blocked = settings.blockedUntil != 0L &&
                !(hasTime && remoteTime.currentTime > settings.blockedUntil)

        if (disabled) {
            return FilterAction.Keep
        }

        // Passing null as current always makes a fresh lookup; a package with no category, and no
        // ".unassigned" category to fall back on, is replaced.
        val usageLimit: UsageLimit = UsageLimit.forPackage(notification.packageName, null, this)
            ?: return FilterAction.Replace;

        // A manual block replaces notifications only for categories whose isBlocked flag is set.
        if (usageLimit.isBlocked && blocked) {
            return FilterAction.Replace
        }

        when {
            usageLimit.timeConfiguration.isEnabled -> {
                // Without trusted time an enabled schedule cannot be evaluated, so the
                // notification is replaced.
                if (!hasTime) return FilterAction.Replace

                // Kept only inside an allowed schedule window with time left; a negative daily
                // maximum counts as time left because getRemainingTime returns -1.
                if (usageLimit.isActiveNow && usageLimit.hasTimeLeft) {
                    return FilterAction.Keep
                }
                return FilterAction.Replace
            }

            else -> return FilterAction.Keep
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        super.onNotificationPosted(sbn)
        if (!isSupported) return

        // Using the source package as tag with the fixed id 2 makes a later placeholder from the
        // same app overwrite the earlier one instead of stacking.
        if (filterNotification(sbn) === FilterAction.Replace) {
            notificationManager.notify(
                sbn.packageName,
                2, NotificationCompat.Builder(this, "notification filter").apply {
                    setPriority(NotificationCompat.PRIORITY_LOW)
                    setContentTitle(getString(R.string.notification_replacement_message))
                    setContentText(getAppLabel(sbn.packageName))
                    setSmallIcon(R.drawable.ic_notification_small)
                }.build()
            )

            // The original is removed through the listener API by its key, after the placeholder
            // is posted.
            cancelNotification(sbn.key)
        }
    }

    /**
     * Returns "???" when the package cannot be found.
     */
    private fun getAppLabel(packageName: String): String {
        return try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
                .toString()
        } catch (e: PackageManager.NameNotFoundException) {
            "???"
        };
    }
}
