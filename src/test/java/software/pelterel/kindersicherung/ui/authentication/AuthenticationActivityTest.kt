/*
 * Tests the password screen shown above the lock screen after a manipulation attempt. The child
 * has a password and the manipulation flag set, so a prompt is needed. The screen must show the
 * reason and count a wrong password without closing. The right password must close it with
 * RESULT_OK, reset the failure count to 0 and remove the need for the prompt.
 */
package software.pelterel.kindersicherung.ui.authentication

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings

@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aWrongPasswordIsCountedAndTheRightOneLiftsTheManipulationLock() {
        val settings = AppSettings.get(context).childSettings
        settings.setPassword("tree house")
        // The manipulation flag is what makes the prompt necessary, as the assert below checks.
        settings.setDeviceAdminManipulation(true)
        assertTrue(settings.needsPasswordPrompt())

        // start builds the intent that carries the reason the screen displays.
        val intent = AboveLockscreenAuthenticationActivity.start(
            AuthenticationReasonData(AuthenticationReasonData.Reason.ManipulationAttempt), context
        )
        val activity = Robolectric.buildActivity(AboveLockscreenAuthenticationActivity::class.java, intent).setup().get()
        assertEquals(activity.getString(R.string.authentication_reason_manipulation),
            activity.findViewById<TextView>(R.id.activity_password_message).text.toString())

        // One letter away from the password; the count goes to 1 and the screen stays open.
        activity.findViewById<EditText>(R.id.activity_authentication_password_edit).setText("three house")
        activity.findViewById<TextView>(R.id.activity_authentication_ok).performClick()
        assertEquals(1, settings.getFailedLoginAttempts())
        assertFalse(activity.isFinishing)

        // The right password lifts the lock, so the failure count is reset to 0 and
        // needsPasswordPrompt turns false.
        activity.findViewById<EditText>(R.id.activity_authentication_password_edit).setText("tree house")
        activity.findViewById<TextView>(R.id.activity_authentication_ok).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(0, settings.getFailedLoginAttempts())
        assertFalse(settings.needsPasswordPrompt())
    }
}
