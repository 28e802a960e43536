/*
 * Feeds ExtensionService the intents the extension app sends and then checks AppSettings.
 * extensionSends builds the IntentService and calls its onHandleIntent on the test thread, so the
 * work finishes before the assertions run. On a child device a manipulation report sets the
 * manipulated flag and a password prompt, which device_unlocked clears; on a parent device the
 * report is ignored. With the extension installed and its admin active, clearing the settings
 * after a report sends set_password to the control service twice: first with the password, then
 * with an empty string.
 */
package software.pelterel.kindersicherung.service

import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.ExtensionComponents
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.prefs.AppSettings

@RunWith(RobolectricTestRunner::class)
class ExtensionServiceTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    // what the service's worker thread does with the intent the extension starts it with
    private fun extensionSends(action: String) {
        val intent = Intent(context, ExtensionService::class.java).setAction(action)
        val service = Robolectric.buildIntentService(ExtensionService::class.java, intent).create().get()
        // onHandleIntent is called through reflection with isAccessible set, which runs it
        // synchronously on the calling thread.
        ExtensionService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
    }

    @Test
    fun aManipulationTheExtensionReportsNeedsThePasswordUntilTheDeviceIsUnlocked() {
        val settings = AppSettings.get(context)
        // The role has to be set before the report; the parent test shows that the role alone
        // decides whether the report is recorded.
        settings.role = AppSettings.UserRole.child

        extensionSends("device_admin_manipulation")
        assertTrue(settings.childSettings.isDeviceAdminManipulated())
        assertTrue(settings.childSettings.needsPasswordPrompt())

        extensionSends("device_unlocked")
        assertFalse(settings.childSettings.needsPasswordPrompt())
    }

    @Test
    fun onAParentDeviceTheReportsAreIgnored() {
        AppSettings.get(context).role = AppSettings.UserRole.parent
        extensionSends("device_admin_manipulation")
        assertFalse(AppSettings.get(context).childSettings.isDeviceAdminManipulated())
    }

    @Test
    fun removingTheProtectionUnlocksTheDeviceTheExtensionLocked() {
        val settings = AppSettings.get(context)
        settings.role = AppSettings.UserRole.child
        // The password is set before the report, and the first set_password request carries it.
        settings.childSettings.setPassword("Secret-Pass 42")
        // the extension, signed as this app, with its device admin on
        val extension = ExtensionComponents.getControlService().packageName
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = extension
            @Suppress("DEPRECATION")
            versionCode = 3
            signatures = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            applicationInfo = ApplicationInfo().apply { packageName = extension }
        })
        shadowOf(context.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(ExtensionComponents.getAdminReceiver())

        extensionSends("device_admin_manipulation")
        // Clearing all settings after the report is what produces the second request, the one with
        // an empty password.
        settings.childSettings.clearAllSettings()

        // generateSequence drains started services until nextStartedService returns null, keeping
        // only set_password intents for the control service. The expected order is the order in
        // which they were started.
        val told = generateSequence { shadowOf(context).nextStartedService }
            .filter { it.component == ExtensionComponents.getControlService() && it.action == "set_password" }
            .map { it.getStringExtra("extra.password") }.toList()
        assertEquals(listOf("Secret-Pass 42", ""), told)
    }
}
