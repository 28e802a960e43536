/*
 * Reports whether the device screen is interactive and whether the lock screen is dismissed,
 * choosing the platform API that exists on the running SDK level. isAwakeAndUnlocked needs both to
 * hold, and a child setting can force the lock check to report unlocked.
 */
package software.pelterel.kindersicherung.service.child

import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import software.pelterel.kindersicherung.prefs.AppSettings

/**
 * Wrapper for device state (screen on, unlocked)
 */
class DeviceState(private val context: Context) {

    companion object {}

    private val powerManager: PowerManager by lazy { context.getSystemService(Context.POWER_SERVICE) as PowerManager }
    @get:TargetApi(Build.VERSION_CODES.LOLLIPOP)
    val screenOn: Boolean
        get() {
            // From API 20 isInteractive is read; older levels fall back to the deprecated
            // isScreenOn.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) powerManager.isInteractive else @Suppress("DEPRECATION") powerManager.isScreenOn
        }

    private val keyguardManager: KeyguardManager by lazy { context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager }
    val isAwakeAndUnlocked: Boolean
        get() {
            val screenOn = screenOn
            val isUnlocked = isUnlocked
            return screenOn && isUnlocked
        }

    val isUnlocked: Boolean
        get() {
            return !keyguardLocked
        }

    @get:TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    val keyguardLocked: Boolean
        get() {
            // With ignoreDeviceLocked set, the device always counts as unlocked, so
            // isAwakeAndUnlocked then depends on the screen alone.
            if (AppSettings.get(context).childSettings.ignoreDeviceLocked
            ) return false
            // isDeviceLocked (API 22) reports a lock that needs credentials, while
            // isKeyguardLocked (API 16) reports any locked keyguard; below API 16 the device is
            // treated as unlocked.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                keyguardManager.isDeviceLocked
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                keyguardManager.isKeyguardLocked
            } else {
                false
            }
        }
}
