package software.pelterel.kindersicherung.service

import android.content.Intent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.prefs.AppSettings

@RunWith(RobolectricTestRunner::class)
class ExtensionServiceTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    // what the service's worker thread does with the intent the extension starts it with
    private fun extensionSends(action: String) {
        val intent = Intent(context, ExtensionService::class.java).setAction(action)
        val service = Robolectric.buildIntentService(ExtensionService::class.java, intent).create().get()
        ExtensionService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
    }

    @Test
    fun aManipulationTheExtensionReportsNeedsThePasswordUntilTheDeviceIsUnlocked() {
        val settings = AppSettings.get(context)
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
}
