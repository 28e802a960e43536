/*
 * Tests the protection settings screen of a set-up child. Turning the switch on only starts the
 * system's add-device-admin request and leaves the switch unchecked. Once the admin is active, a
 * pause and resume checks the switch and shows the "since" text. The reboot checkbox writes its
 * child setting, and turning the switch off deactivates the admin.
 */
package software.pelterel.kindersicherung.ui.manage.deviceadmin

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.UnpaidPlayBilling
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.receiver.DeviceAdminReceiver
import software.pelterel.kindersicherung.ui.manage.ManageScreens.footerItem
import software.pelterel.kindersicherung.ui.manage.ManageScreens.setUpChild

@RunWith(RobolectricTestRunner::class)
class ManipulationDetectionActivityTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is the receiver component that DevicePolicyManager is asked about, and that is made
     * active by hand below.
     */
    private val admin = ComponentName(context, DeviceAdminReceiver::class.java)
    private val policies get() = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    @Before
    fun unpaid() = UnpaidPlayBilling.install(context)

    @Test
    fun theSwitchAsksForDeviceAdminShowsSinceWhenAndTurnsItOffAndARebootCountsWhenChecked() {
        val manage = setUpChild()
        footerItem(manage, R.string.protection_settings).performClick()
        // The screen is built from the intent the manage screen started, and the controller is
        // kept so that the test can pause and resume it later.
        val controller = Robolectric.buildActivity(ManipulationDetectionActivity::class.java, shadowOf(manage).nextStartedActivity).setup()
        val screen = controller.get()
        val switch = screen.findViewById<SwitchCompat>(R.id.enable_switch)
        assertFalse(switch.isChecked)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.enabled_since).visibility)

        // Checking the switch does not stick; it falls back to unchecked and instead starts
        // ACTION_ADD_DEVICE_ADMIN for a result.
        switch.isChecked = true
        assertFalse(switch.isChecked)
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(screen).nextStartedActivityForResult.intent.action)

        // the user allowed it on the system's screen
        shadowOf(policies).setActiveAdmin(admin)
        // Only after the pause and resume, with the admin now active, does the switch show as
        // checked with the login-required text below it.
        controller.pause().resume()
        assertTrue(switch.isChecked)
        assertEquals(screen.getString(R.string.prevention_enabled_login_required), screen.findViewById<TextView>(R.id.enabled_since).text.toString())

        screen.findViewById<CheckBox>(R.id.consider_reboot_a_manipulation).isChecked = true
        assertTrue(AppSettings.get(context).childSettings.rebootManipulation)

        // Unchecking the switch removes the admin right away, without another system screen.
        switch.isChecked = false
        assertFalse(policies.isAdminActive(admin))
    }
}
