/*
 * Names the blocked app by its label and offers the home screen, this app's own start and the
 * allowed contacts. startLockScreen opens it in a new task, and both the back key and the main
 * button leave for the home screen and finish this screen, so it never leads back into the blocked
 * app.
 */
package software.pelterel.kindersicherung.ui.lock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.phone.WhitelistFragment

/**
 * Shown over an app that is blocked now; it leaves the app for the home screen.
 */
class LockActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        val packageName = intent.getStringExtra(EXTRA_PACKAGE)
        // When the app's info can't be read, the raw package name stands in for the label.
        val label = try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName!!, 0)).toString()
        } catch (e: Exception) {
            packageName
        }
        findViewById<TextView>(R.id.activity_lock_bottom).text = getString(R.string.lock_message, label)
        findViewById<Button>(R.id.activity_lock_menu_main).setOnClickListener { goHome() }
        // the rules of this device, behind its password
        findViewById<Button>(R.id.activity_lock_menu_settings).setOnClickListener {
            // The launch intent of this app itself, which opens its start screen.
            startActivity(packageManager.getLaunchIntentForPackage(getPackageName()))
        }
        // the allowed contacts can still be called
        findViewById<Button>(R.id.activity_lock_contacts).setOnClickListener {
            WhitelistFragment.newInstance(false).showAllowedContacts(supportFragmentManager)
        }
    }

    /**
     * Back goes home instead of returning to the blocked app beneath.
     */
    override fun onBackPressed() = goHome()

    private fun goHome() {
        // Opens the launcher as a task of its own and then closes this screen.
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    companion object {
        private const val EXTRA_PACKAGE = "package"

        fun startLockScreen(context: Context, packageName: String) {
            // NEW_TASK lets a service or any other non-activity context start it; CLEAR_TOP brings
            // an existing lock screen forward instead of stacking another.
            context.startActivity(
                Intent(context, LockActivity::class.java).putExtra(EXTRA_PACKAGE, packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }
}
