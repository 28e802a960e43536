/*
 * Robolectric tests of how a child device learns a parent's key from a scanned learn code and then
 * takes that parent's unlock codes. Both tests use `scan`, which clicks a button, checks that the
 * scanner activity was started for a result, and hands the code back as that result. `trusted`
 * reads the outcome as title and counter pairs from the child settings. The first test works on
 * the manage-authentication screen and the second on the authentication screen that the main
 * activity opens.
 */
package software.pelterel.kindersicherung.ui.manage.authentication

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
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
import software.pelterel.kindersicherung.barcode.KeyGenerator
import software.pelterel.kindersicherung.barcode.LearnCode
import software.pelterel.kindersicherung.barcode.LicenseToken
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.authentication.AuthenticationActivity
import software.pelterel.kindersicherung.ui.barcode.ScannerActivity
import software.pelterel.kindersicherung.ui.main.MainActivity
import software.pelterel.kindersicherung.ui.manage.ManageScreens.assertStarted
import software.pelterel.kindersicherung.ui.manage.ManageScreens.footerItem
import software.pelterel.kindersicherung.ui.manage.ManageScreens.setUpChild
import software.pelterel.kindersicherung.ui.manage.ManageScreens.start
import software.pelterel.kindersicherung.ui.manage.ManageScreens.undo
import software.pelterel.kindersicherung.ui.manage.ManageScreens.waitFor

@RunWith(RobolectricTestRunner::class)
class TrustedParentsTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The parent's learn code starts at counter 7, so unlock tokens made later with counters 8, 9
     * or 10 are above it, and a repeated 9 is not.
     */
    private val parent = LearnCode(KeyGenerator.randomKey(), 7, "Mum's phone")

    @Before
    fun camera() {
        // Billing is installed as unpaid, and the camera permission is granted before each test,
        // since both tests start the scanner activity.
        UnpaidPlayBilling.install(context)
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * Pairing title with counter lets one equality check order, name and counter at once; counters
     * are Long, hence 7L in the asserts.
     */
    private fun trusted() = AppSettings.get(context).childSettings.getTrustedDevices().map { it.title to it.counter }

    /**
     * This gives null while no snackbar is shown, so the `waitFor` checks below keep polling until
     * the message appears.
     */
    private fun snackbarText(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /** Scans a code with the add button, as the scanner hands it back. */
    private fun scan(activity: Activity, button: Int, code: String) {
        activity.findViewById<View>(button).performClick()
        val scanner = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScannerActivity::class.java.name, scanner.intent.component!!.className)
        // The scanned text travels in the "barcode_data" extra with RESULT_OK, which is how this
        // test feeds a code to the screen.
        shadowOf(activity).callOnActivityResult(scanner.requestCode, Activity.RESULT_OK, Intent().putExtra("barcode_data", code))
    }

    @Test
    fun aParentsLearnCodeIsAddedAndRemovedWithUndoAndOtherCodesAreRefused() {
        val manage = setUpChild()
        // From the manage screen, the help footer item is the way into
        // ManageAuthenticationActivity; `assertStarted` fails if another activity was started.
        footerItem(manage, R.string.help).performClick()
        val screen = start<ManageAuthenticationActivity>(assertStarted(manage, ManageAuthenticationActivity::class.java))

        // Text that is no code at all gets the "unknown" message, while a well-formed unlock token
        // for the parent's key gets the "invalid" one, so the add screen tells the two apart.
        scan(screen, R.id.add_fab, "garbage")
        waitFor { snackbarText(screen) == screen.getString(R.string.add_devices_code_unknown) }
        scan(screen, R.id.add_fab, LicenseToken.create(parent.key, 8).toBase64())
        waitFor { snackbarText(screen) == screen.getString(R.string.add_devices_code_invalid) }
        // Neither refused scan may leave a trusted device behind.
        assertEquals(emptyList<Any>(), trusted())

        // A learn code is stored at once with its own title and counter, 7.
        scan(screen, R.id.add_fab, parent.toBase64())
        assertEquals(listOf("Mum's phone" to 7L), trusted())

        val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        // The recycler is measured and laid out by hand so that it has child views to press;
        // long-pressing child 1 removes the only trusted device, as the next assert shows.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(1).performLongClick()
        assertEquals(emptyList<Any>(), trusted())
        // Undo on the snackbar restores the device with its counter unchanged at 7.
        undo(screen.window.decorView)
        assertEquals(listOf("Mum's phone" to 7L), trusted())
    }

    private fun unlockScreen(): AuthenticationActivity {
        // The main activity is started with the app's launch intent; on a set-up child it starts
        // AuthenticationActivity, which `assertStarted` checks before starting it.
        val main = Robolectric.buildActivity(MainActivity::class.java,
            context.packageManager.getLaunchIntentForPackage(context.packageName)).setup().get()
        return start(assertStarted(main, AuthenticationActivity::class.java))
    }

    @Test
    fun aTrustedParentsUnlockCodeOpensOnceAndAnOlderOrForgedOneNever() {
        setUpChild()
        // The parent is trusted directly at counter 7, which skips the add screen.
        AppSettings.get(context).childSettings.setTrustedDevices(listOf(parent))

        val first = unlockScreen()
        // Counter 9 is above the stored 7, so the screen finishes with RESULT_OK and the stored
        // counter moves up to 9.
        scan(first, R.id.activity_authentication_trusted_device, LicenseToken.create(parent.key, 9).toBase64())
        assertTrue(first.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        assertEquals(listOf("Mum's phone" to 9L), trusted())

        val again = unlockScreen()
        // Both codes are refused: the first repeats counter 9, which is no longer above the stored
        // value. The second has counter 10 and a real key hash but made-up remaining bytes. Each
        // time the screen stays open and shows the refusal on the password field.
        for (code in listOf(LicenseToken.create(parent.key, 9), LicenseToken(LicenseToken.create(parent.key, 10).keyHash, 10, ByteArray(16)))) {
            scan(again, R.id.activity_authentication_trusted_device, code.toBase64())
            assertFalse(again.isFinishing)
            assertEquals(again.getString(R.string.authentication_code_refused),
                again.findViewById<TextInputLayout>(R.id.activity_authentication_password_layout).error)
        }
    }
}
