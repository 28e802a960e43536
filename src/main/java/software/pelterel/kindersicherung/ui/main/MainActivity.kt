package software.pelterel.kindersicherung.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.authentication.AuthenticationActivity
import software.pelterel.kindersicherung.ui.manage.ManageActivity
import software.pelterel.kindersicherung.ui.parent.ParentTabsFragment
import software.pelterel.kindersicherung.util.MultiUserSupport
import software.pelterel.kindersicherung.util.PasswordStrength

/**
 * The app's start: it shows the screen for the role of this device, the welcome screen while it
 * has none.
 */
class MainActivity : AppCompatActivity() {
    private val settings by lazy { AppSettings.get(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only on first creation: after a rotation the fragment is restored, and running this
        // again would ask for the password a second time.
        if (savedInstanceState == null) {
            applyStoredMode()
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_container, fragment).commit()
    }

    fun applyStoredMode() {
        when (settings.role) {
            null -> show(WelcomeFragment())
            // a parent device with a password shows its tabs after the password was entered
            AppSettings.UserRole.parent -> when {
                // An empty title means the parent device has no name yet, and the name is asked
                // for before anything else.
                settings.configuration.title.isEmpty() -> show(ParentNameFragment())
                // Without a stored password hash, the parent's tabs open directly.
                settings.configuration.passwordHash.isEmpty() -> show(ParentTabsFragment())
                else -> startActivityForResult(Intent(this, AuthenticationActivity::class.java), REQUEST_UNLOCK)
            }
            // the rules of a child device are managed after its password was entered
            AppSettings.UserRole.child -> startActivityForResult(Intent(this, AuthenticationActivity::class.java), REQUEST_UNLOCK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_UNLOCK) {
            // Leaving the password screen without success closes the app, so neither the tabs nor
            // the rules are reached.
            if (resultCode != Activity.RESULT_OK) finish()
            else if (settings.role == AppSettings.UserRole.parent) show(ParentTabsFragment())
            else {
                // finish keeps Back from returning to this screen.
                startActivity(ManageActivity.createIntent(context = this))
                finish()
            }
        }
    }

    /**
     * The parent card: this device becomes a parent device, which first needs a name.
     */
    fun showWelcomeFragment() {
        // The role is stored first so that applyStoredMode takes the parent branch, which asks for
        // a name while the title is empty.
        settings.role = AppSettings.UserRole.parent
        applyStoredMode()
    }

    /**
     * On a device with several users, the child card first says what the other users mean for the
     * protection.
     */
    fun showChildWelcome() {
        // The owner user is warned about the other users; any other user is warned about the owner
        // user.
        AlertDialog.Builder(this)
            .setMessage(
                if (MultiUserSupport.isOwnerUser(this)) R.string.fragment_welcome_child_warning_other_users_password
                else R.string.fragment_welcome_child_warning_owner_user
            )
            .setPositiveButton(R.string.fragment_welcome_child_setup) { _, _ -> startAuthenticationFlow() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * The child card: the password of the child device is set, and with it this device is one.
     */
    fun startAuthenticationFlow() {
        val view = layoutInflater.inflate(R.layout.dialog_set_password, null)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.set_password_title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // The listener is set after show and replaces the default one, so a weak or mismatched
        // password keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val password = view.findViewById<EditText>(R.id.activity_set_password_edit_new).text.toString()
            val repeated = view.findViewById<EditText>(R.id.activity_set_password_new_repeat).text.toString()
            val weakness = PasswordStrength.checkPassword(password, this)
            view.findViewById<TextInputLayout>(R.id.activity_set_password_layout_new).error = weakness
            // The mismatch is shown only once the strength check passes, so one error shows at a
            // time.
            view.findViewById<TextInputLayout>(R.id.activity_set_password_layout_new_repeat).error =
                if (weakness == null && password != repeated) getString(R.string.set_password_mismatch) else null
            if (weakness == null && password == repeated) {
                // The password is stored before the role, so a child device never exists without a
                // password. finish keeps Back from reaching the welcome screen.
                settings.childSettings.setPassword(password)
                settings.role = AppSettings.UserRole.child
                dialog.dismiss()
                startActivity(ManageActivity.createIntent(firstLaunch = true, context = this))
                finish()
            }
        }
    }

    companion object {
        private const val REQUEST_UNLOCK = 1
    }
}
