/*
 * Robolectric tests of the launcher entry screen. Each test starts MainActivity through start(),
 * which uses the package's launch intent. The tests check which welcome cards show for the
 * reported camera features, how the parent title is checked and stored, and that a parent device
 * asks for its password before its tabs appear. Tests that need an already configured device write
 * AppSettings before they call start().
 */
package software.pelterel.kindersicherung.ui.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.barcode.Hasher
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.authentication.AuthenticationActivity
import software.pelterel.kindersicherung.ui.parent.ParentTabsFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity {
        // getLaunchIntentForPackage returns null when no launcher activity is declared, so the !!
        // fails the test at this point rather than later.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(Intent.ACTION_MAIN, launch.action)
        // setup() runs the activity through create, start and resume, so its views exist and can
        // be looked up as soon as this returns.
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @Test
    fun theLauncherOpensTheWelcomeScreenWithItsCards() {
        // Reporting a camera is what lets the child card show; the next test turns the camera
        // features off and expects the card to be gone.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val activity = start()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.activity_main_container) is WelcomeFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_welcome_child).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_welcome_parent).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_welcome_remove_extension).visibility)
        // The cast fails unless the notice is styled text, and exactly one URLSpan means the
        // notice carries one link.
        val notice = activity.findViewById<TextView>(R.id.fragment_welcome_notice).text as Spanned
        assertEquals(1, notice.getSpans(0, notice.length, URLSpan::class.java).size)
    }

    @Test
    fun withoutACameraTheChildCardIsHidden() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        // Both the general and the front camera feature are cleared, so the package manager
        // reports no camera at all.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false)
        assertEquals(View.GONE, start().findViewById<View>(R.id.fragment_welcome_child).visibility)
    }

    @Test
    fun theParentNameIsRequiredShortEnoughAndThenStored() {
        val activity = start()
        activity.findViewById<View>(R.id.fragment_welcome_parent).performClick()
        // Idling the main looper runs the work the click posted, so the title field, its layout
        // and the OK button exist before they are looked up.
        shadowOf(activity.mainLooper).idle()
        val title = activity.findViewById<EditText>(R.id.fragment_welcome_parent_title)
        val layout = activity.findViewById<TextInputLayout>(R.id.fragment_welcome_parent_title_layout)
        val ok = activity.findViewById<View>(R.id.fragment_welcome_parent_ok)

        // With the title still empty, OK must show the missing-title error instead of going on.
        ok.performClick()
        assertEquals(activity.getString(R.string.fragment_welcome_parent_title_missing), layout.error)

        // 26 letters of two bytes each are 52 bytes, past the 50 a learn code holds
        title.setText("ä".repeat(26))
        ok.performClick()
        assertEquals(activity.getString(R.string.fragment_welcome_parent_title_too_long), layout.error)
        // A rejected title is not saved, so the stored title is still empty.
        assertEquals("", AppSettings.get(activity).configuration.title)

        title.setText("Mum's phone")
        ok.performClick()
        // A valid title both sets the parent role and stores the title exactly as typed.
        assertEquals(AppSettings.UserRole.parent, AppSettings.get(activity).role)
        assertEquals("Mum's phone", AppSettings.get(activity).configuration.title)
    }

    @Test
    fun aParentsPasswordIsAskedBeforeItsTabs() {
        AppSettings.get(context).role = AppSettings.UserRole.parent
        AppSettings.get(context).configuration.title = "Mum's phone"
        // The hash is stored as a single-line Base64 string (NO_WRAP), in the same form the
        // authentication screen checks against.
        AppSettings.get(context).configuration.passwordHash = Base64.encodeToString(Hasher.hashPassword("Secret-Pass 42"), Base64.NO_WRAP)
        val main = start()
        // While the password is pending, the container holds no fragment, so the tabs cannot be
        // seen yet.
        assertNull(main.supportFragmentManager.findFragmentById(R.id.activity_main_container))
        // The activity started for a result is taken from the shadow and built with its own
        // intent, so the password screen gets the same extras that main sent.
        val asked = shadowOf(main).nextStartedActivityForResult
        val password = Robolectric.buildActivity(AuthenticationActivity::class.java, asked.intent).setup().get()

        password.findViewById<EditText>(R.id.activity_authentication_password_edit).setText("Secret-Pass 24")
        password.findViewById<View>(R.id.activity_authentication_ok).performClick()
        // A wrong password keeps the screen open and adds one to the failed-login counter in the
        // child settings.
        assertFalse(password.isFinishing)
        assertEquals(1, AppSettings.get(context).childSettings.getFailedLoginAttempts())

        password.findViewById<EditText>(R.id.activity_authentication_password_edit).setText("Secret-Pass 42")
        password.findViewById<View>(R.id.activity_authentication_ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(password).resultCode)
        // Robolectric does not pass the result back by itself, so RESULT_OK is handed to main with
        // the same intent, which lets the request match.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null)
        // Idling commits the fragment transaction that main starts when it gets the result.
        shadowOf(main.mainLooper).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.activity_main_container) is ParentTabsFragment)
    }
}
