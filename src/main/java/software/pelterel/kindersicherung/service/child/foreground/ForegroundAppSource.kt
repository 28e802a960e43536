package software.pelterel.kindersicherung.service.child.foreground

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

/**
 * Detect app which in foreground
 */
abstract class ForegroundAppSource {
    /**
     * Probes by calling currentPackage once; only a SecurityException means unsupported, other
     * exceptions propagate to the caller.
     */
    fun isSupported(): Boolean {
        return try {
            currentPackage()
            true
        } catch (e: SecurityException) {
            false
        }
    }

    abstract fun currentPackage(): String?

    companion object Factory {
        // The probes hold only the application context, so keeping one in a static field does not
        // pin an activity.
        @SuppressLint("StaticFieldLeak")
        @Volatile private var source: ForegroundAppSource? = null
        private val lock = Any()

        // Double-checked lazy init; the field is volatile, so the outer null check sees a whole
        // instance, and the inner check under the lock creates at most one.
        fun getInstance(context: Context): ForegroundAppSource {
            if (source == null) {
                synchronized(lock) {
                    if (source == null) {
                        // Usage stats exist from Lollipop on; older releases fall back to the
                        // running-tasks probe.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            source = UsageStatsProbe(context)
                        } else {
                            source = ActivityManagerProbe(context)
                        }
                    }
                }
            }
            return source!!
        }
    }
}
