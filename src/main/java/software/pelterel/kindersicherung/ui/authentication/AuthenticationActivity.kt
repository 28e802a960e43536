/*
 * Lets the user through with the password or with a trusted parent's unlock code from the scanner.
 * Both ways end in unlocked, which clears the lock flags in the child settings and returns
 * RESULT_OK to the caller. The scan goes out through startActivityForResult with REQUEST_SCAN, and
 * onActivityResult passes the code on for checking.
 */
package software.pelterel.kindersicherung.ui.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputLayout
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.barcode.Hasher
import software.pelterel.kindersicherung.barcode.LearnCode
import software.pelterel.kindersicherung.barcode.LicenseToken
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.barcode.ScannerActivity
import java.util.Date

/**
 * Asks for the child password, or on a parent device for the parent's. A correct one ends with RESULT_OK
 * and lifts what a manipulation or a reboot locked; a wrong one is counted.
 */
open class AuthenticationActivity : AppCompatActivity() {
    /**
     * Lazy, so AppSettings is asked only on first use in onCreate, once the activity has its
     * context.
     */
    private val settings by lazy { AppSettings.get(this).childSettings }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)

        // Without the extra, format gets null and shows the text for no reason.
        findViewById<TextView>(R.id.activity_password_message).text =
            AuthenticationReasonData.messages.format(this, intent.getParcelableExtra(EXTRA_REASON))
        showAttempts()
        findViewById<Button>(R.id.activity_authentication_ok).setOnClickListener { checkPassword() }
        // a trusted parent's unlock code, shown on the parent device, opens too
        findViewById<Button>(R.id.activity_authentication_trusted_device).apply {
            // The button is hidden until at least one trusted device was learned, since no code
            // could pass otherwise.
            visibility = if (settings.getTrustedDevices().isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                // The scanner's answer returns in onActivityResult under REQUEST_SCAN.
                startActivityForResult(ScannerActivity.LAUNCHER.createIntent(intent.getParcelableExtra(EXTRA_REASON), true, this@AuthenticationActivity), REQUEST_SCAN)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            // A cancelled scan does nothing, and a missing extra gives null, which
            // checkUnlockToken refuses.
            checkUnlockToken(data?.getStringExtra("barcode_data"))
        }
    }

    /**
     * An unlock token opens when it names a trusted parent's key, its signature over that key and
     * its counter holds, and its counter is past the last one used, so that no code opens twice.
     */
    private fun checkUnlockToken(code: String?) {
        val token = code?.let { LicenseToken.fromBase64(it) }
        val devices = settings.getTrustedDevices()
        // The first trusted device whose key has the MD5 that the token names; when the token
        // can't be parsed, no device matches.
        val parent = devices.firstOrNull { token != null && Hasher.md5(it.key).contentEquals(token.keyHash) }
        // Example: with a stored counter of 5, a token with counter 5 is refused and one with
        // counter 6 passes if its signature holds.
        if (token == null || parent == null || token.counter <= parent.counter ||
            !Hasher.md5(LicenseToken.computeSignature(parent.key, token.counter)).contentEquals(token.signature)) {
            findViewById<TextInputLayout>(R.id.activity_authentication_password_layout).error =
                getString(R.string.authentication_code_refused)
            return
        }
        // Only the matched entry, found by identity, is replaced, with the token's counter as its
        // new last counter, so the same code is refused from now on.
        settings.setTrustedDevices(devices.map { if (it === parent) LearnCode(it.key, token.counter, it.title) else it })
        unlocked()
    }

    private fun showAttempts() {
        findViewById<TextView>(R.id.activity_authentication_failed_attempts).text =
            getString(R.string.authentication_failed_attempts, settings.getFailedLoginAttempts())
        val lastUnlock = settings.getLastUnlock()
        // A last unlock of 0 means that no unlock was ever stored.
        findViewById<TextView>(R.id.activity_authentication_last_unlock).text =
            if (lastUnlock == 0L) getString(R.string.authentication_never_unlocked)
            else getString(R.string.authentication_last_unlock, DateFormat.getDateFormat(this).format(Date(lastUnlock)) +
                " " + DateFormat.getTimeFormat(this).format(Date(lastUnlock)))
    }

    private fun checkPassword() {
        val entered = findViewById<EditText>(R.id.activity_authentication_password_edit).text.toString()
        // a parent device keeps the hash of its password (SetParentPasswordActivity), a child device the password
        val right = if (AppSettings.get(this).role == AppSettings.UserRole.parent)
            Base64.encodeToString(Hasher.hashPassword(entered), Base64.NO_WRAP) == AppSettings.get(this).configuration.passwordHash
        else entered == settings.getPassword()
        // An empty entry is refused and counted even when it would match.
        if (entered.isEmpty() || !right) {
            settings.incrementFailedLoginAttempts()
            findViewById<TextInputLayout>(R.id.activity_authentication_password_layout).error =
                getString(R.string.authentication_wrong_password)
            // Refreshes the count shown, which now includes this attempt.
            showAttempts()
            return
        }
        unlocked()
    }

    /**
     * The settings are written before setResult and finish, so the caller that gets RESULT_OK
     * already sees the device unlocked.
     */
    private fun unlocked() {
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
        /**
         * The key under which both this screen and the above-lockscreen screen read their reason.
         */
        const val EXTRA_REASON = "reason"
        private const val REQUEST_SCAN = 1

        /**
         * This always opens the plain screen; the one over the lock screen has its own start.
         */
        fun createIntent(reason: AuthenticationReasonData, context: Context): Intent =
            Intent(context, AuthenticationActivity::class.java).putExtra(EXTRA_REASON, reason)
    }
}
