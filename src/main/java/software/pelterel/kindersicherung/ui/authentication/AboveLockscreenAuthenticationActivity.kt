package software.pelterel.kindersicherung.ui.authentication

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

/**
 * The authentication screen shown over the lock screen, after a manipulation or a reboot.
 */
class AboveLockscreenAuthenticationActivity : AuthenticationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // setShowWhenLocked exists only from API 27 (O_MR1) on, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) setShowWhenLocked(true)
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Returns the intent only; the caller has to start it.
         */
        fun start(reason: AuthenticationReasonData, context: Context): Intent =
            Intent(context, AboveLockscreenAuthenticationActivity::class.java).putExtra(EXTRA_REASON, reason)
    }
}
