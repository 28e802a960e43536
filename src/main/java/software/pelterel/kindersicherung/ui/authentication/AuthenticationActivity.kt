package software.pelterel.kindersicherung.ui.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputLayout
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import java.util.Date

/**
 * Asks for the child password. A correct one ends with RESULT_OK and lifts what a manipulation or a
 * reboot locked; a wrong one is counted.
 */
open class AuthenticationActivity : AppCompatActivity() {
    private val settings by lazy { AppSettings.get(this).childSettings }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)

        findViewById<TextView>(R.id.activity_password_message).text =
            AuthenticationReasonData.messages.format(this, intent.getParcelableExtra(EXTRA_REASON))
        showAttempts()
        findViewById<Button>(R.id.activity_authentication_ok).setOnClickListener { checkPassword() }
    }

    private fun showAttempts() {
        findViewById<TextView>(R.id.activity_authentication_failed_attempts).text =
            getString(R.string.authentication_failed_attempts, settings.getFailedLoginAttempts())
        val lastUnlock = settings.getLastUnlock()
        findViewById<TextView>(R.id.activity_authentication_last_unlock).text =
            if (lastUnlock == 0L) getString(R.string.authentication_never_unlocked)
            else getString(R.string.authentication_last_unlock, DateFormat.getDateFormat(this).format(Date(lastUnlock)) +
                " " + DateFormat.getTimeFormat(this).format(Date(lastUnlock)))
    }

    private fun checkPassword() {
        val entered = findViewById<EditText>(R.id.activity_authentication_password_edit).text.toString()
        if (entered.isEmpty() || entered != settings.getPassword()) {
            settings.incrementFailedLoginAttempts()
            findViewById<TextInputLayout>(R.id.activity_authentication_password_layout).error =
                getString(R.string.authentication_wrong_password)
            showAttempts()
            return
        }
        settings.resetFailedLoginAttempts()
        settings.setLastUnlock(System.currentTimeMillis())
        settings.setDidReboot(false)
        settings.setDeviceAdminManipulation(false)
        settings.setUsageStatsUnlocked(true)
        settings.setUnlockNotificationAccess(true)
        settings.updatePasswordState()
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_REASON = "reason"

        fun createIntent(reason: AuthenticationReasonData, context: Context): Intent =
            Intent(context, AuthenticationActivity::class.java).putExtra(EXTRA_REASON, reason)
    }
}
