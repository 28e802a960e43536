package software.pelterel.kindersicherung.ui.main

import android.content.Intent
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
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
import software.pelterel.kindersicherung.prefs.AppSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(Intent.ACTION_MAIN, launch.action)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @Test
    fun theLauncherOpensTheWelcomeScreenWithItsCards() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val activity = start()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.activity_main_container) is WelcomeFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_welcome_child).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_welcome_parent).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_welcome_remove_extension).visibility)
        val notice = activity.findViewById<TextView>(R.id.fragment_welcome_notice).text as Spanned
        assertEquals(1, notice.getSpans(0, notice.length, URLSpan::class.java).size)
    }

    @Test
    fun withoutACameraTheChildCardIsHidden() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false)
        assertEquals(View.GONE, start().findViewById<View>(R.id.fragment_welcome_child).visibility)
    }

    @Test
    fun theParentNameIsRequiredShortEnoughAndThenStored() {
        val activity = start()
        activity.findViewById<View>(R.id.fragment_welcome_parent).performClick()
        shadowOf(activity.mainLooper).idle()
        val title = activity.findViewById<EditText>(R.id.fragment_welcome_parent_title)
        val layout = activity.findViewById<TextInputLayout>(R.id.fragment_welcome_parent_title_layout)
        val ok = activity.findViewById<View>(R.id.fragment_welcome_parent_ok)

        ok.performClick()
        assertEquals(activity.getString(R.string.fragment_welcome_parent_title_missing), layout.error)

        // 26 letters of two bytes each are 52 bytes, past the 50 a learn code holds
        title.setText("ä".repeat(26))
        ok.performClick()
        assertEquals(activity.getString(R.string.fragment_welcome_parent_title_too_long), layout.error)
        assertEquals("", AppSettings.get(activity).configuration.title)

        title.setText("Mum's phone")
        ok.performClick()
        assertEquals(AppSettings.UserRole.parent, AppSettings.get(activity).role)
        assertEquals("Mum's phone", AppSettings.get(activity).configuration.title)
    }
}
