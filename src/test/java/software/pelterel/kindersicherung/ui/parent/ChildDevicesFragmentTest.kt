/*
 * Robolectric tests of the parent's side of the main activity: the child devices tab on pager page
 * 1, the parent password menu, and opening a child device for editing. Before each test the test
 * sync server's property is read, billing is set unpaid, and the role and title are set to a
 * parent's. The helper `synced` writes a child's status row straight into the database, skipping a
 * sync. `devicesTab` opens the main activity on page 1 and waits for the fragment's view, and
 * `rows` lays out the recycler to list its row views.
 */
package software.pelterel.kindersicherung.ui.parent

import android.util.Base64
import android.util.JsonWriter
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertArrayEquals
import software.pelterel.kindersicherung.barcode.Hasher
import android.view.View
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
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
import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceItem
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.service.parent.sync.ParentSyncIntentService
import software.pelterel.kindersicherung.status.ChildDeviceStatus
import software.pelterel.kindersicherung.sync.TestSyncServer
import software.pelterel.kindersicherung.ui.main.MainActivity
import software.pelterel.kindersicherung.ui.manage.ManageActivity
import software.pelterel.kindersicherung.ui.manage.ManageScreens.assertStarted
import software.pelterel.kindersicherung.ui.manage.ManageScreens.createCategory
import software.pelterel.kindersicherung.ui.manage.ManageScreens.start
import software.pelterel.kindersicherung.ui.manage.ManageScreens.waitFor
import java.io.StringReader
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
class ChildDevicesFragmentTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    private val database get() = AppDatabaseHolder.getDatabase(context)

    @Before
    fun parent() {
        // The property is read and its value dropped; only what reading it does matters here.
        TestSyncServer.server
        UnpaidPlayBilling.install(context)
        AppSettings.get(context).role = AppSettings.UserRole.parent
        AppSettings.get(context).configuration.title = "Mum's phone"
    }

    /** A child device's status as a sync stores it. */
    private fun synced(deviceId: String) {
        // A status is made with `createStatus` and written as JSON text, which is the form the
        // row's status column holds.
        val json = StringWriter().also { ChildDeviceStatus.createStatus(context, false).writeTo(JsonWriter(it)) }.toString()
        database.childDeviceDao().insert(ChildDeviceItem(0, deviceId, json, null, null, null, null))
    }

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java,
        context.packageManager.getLaunchIntentForPackage(context.packageName)).setup()

    private fun devicesTab(): MainActivity {
        val main = startMain().get()
        // Page 1 of the pager holds the devices fragment, whose view appears later, hence the wait
        // for its flipper.
        main.findViewById<ViewPager>(R.id.pager).currentItem = 1
        waitFor { main.findViewById<View?>(R.id.fragment_child_devices_flipper) != null }
        return main
    }

    private fun rows(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recycler).let { recycler ->
        recycler.measure(0, 0)
        // Measuring and laying out by hand makes the recycler create child views in the test; the
        // 5000 px height leaves room for every row.
        recycler.layout(0, 0, 1000, 5000)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    @Test
    fun theDevicesShowOnceProtectionIsOnAndALongPressHidesOneUntilUnHide() {
        // The server is given an upload from "child-a" under the parent's own configuration key,
        // so the parent can receive it once linked.
        TestSyncServer.childUploads("child-a", AppSettings.get(context).configuration.key, "Tablet", "c".repeat(100))
        val main = devicesTab()
        val flipper = main.findViewById<ViewFlipper>(R.id.fragment_child_devices_flipper)
        // Before protection is enabled, the flipper shows child 0 and the no-connection banner is
        // visible.
        assertEquals(0, flipper.displayedChild)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.no_connection_banner).visibility)
        // Pressing enable flips to the list page and marks the configuration as linked.
        main.findViewById<View>(R.id.fragment_child_devices_button_enable).performClick()
        assertEquals(1, flipper.displayedChild)
        assertTrue(AppSettings.get(context).configuration.isLinked)
        // the server is reached, so the no-connection banner goes
        waitFor { main.findViewById<View>(R.id.no_connection_banner).visibility == View.GONE }

        // the sync service, as the manifest resolves its start, brings the device from the server
        val sync = shadowOf(context).nextStartedService
        assertEquals(ParentSyncIntentService::class.java.name, context.packageManager.resolveService(sync, 0)!!.serviceInfo.name)
        Robolectric.buildService(ParentSyncIntentService::class.java, sync).create().startCommand(0, 1)
        waitFor { rows(main).size == 1 }
        // A long press hides the row and shows the un-hide button; clicking that button brings the
        // row back and hides the button again.
        rows(main)[0].performLongClick()
        waitFor { rows(main).isEmpty() && main.findViewById<View>(R.id.fragment_child_devices_un_hide).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.fragment_child_devices_un_hide).performClick()
        waitFor { rows(main).size == 1 && main.findViewById<View>(R.id.fragment_child_devices_un_hide).visibility == View.GONE }
    }

    @Test
    fun theTabLastShownOpensAgainAndTheMenuSetsTheParentsPassword() {
        val first = startMain()
        first.get().findViewById<ViewPager>(R.id.pager).currentItem = 1
        // The first activity is paused and stopped after moving to page 1, and a new instance
        // opening on page 1 shows that the last tab outlives the activity.
        first.pause().stop()
        val main = startMain().get()
        assertEquals(1, main.findViewById<ViewPager>(R.id.pager).currentItem)

        // The password menu item is run through the toolbar's menu, as a tap on it would.
        main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_fragment_parent_password, 0)
        val password = start<SetParentPasswordActivity>(assertStarted(main, SetParentPasswordActivity::class.java))
        password.findViewById<EditText>(R.id.activity_set_password_edit_new).setText("Secret-Pass 42")
        password.findViewById<EditText>(R.id.activity_set_password_new_repeat).setText("Secret-Pass 24")
        password.findViewById<View>(R.id.activity_set_password_ok).performClick()
        assertEquals(password.getString(R.string.set_password_mismatch),
            password.findViewById<TextInputLayout>(R.id.activity_set_password_layout_new_repeat).error)
        // A mismatched repeat shows its error on the repeat field and leaves the stored hash as
        // the empty string.
        assertEquals("", AppSettings.get(context).configuration.passwordHash)

        password.findViewById<EditText>(R.id.activity_set_password_new_repeat).setText("Secret-Pass 42")
        password.findViewById<View>(R.id.activity_set_password_ok).performClick()
        assertTrue(password.isFinishing)
        // With matching fields the screen finishes, and the stored value is the NO_WRAP Base64 of
        // `Hasher.hashPassword` of the new password.
        assertArrayEquals(Hasher.hashPassword("Secret-Pass 42"),
            Base64.decode(AppSettings.get(context).configuration.passwordHash, Base64.NO_WRAP))
    }

    @Test
    fun aTapOpensTheDeviceAndTheParentsEditsWaitThereForTheSync() {
        // The test marks the configuration as linked and inserts the device row directly, so the
        // list fills without a sync.
        AppSettings.get(context).configuration.isLinked = true
        synced("child-a")
        val main = devicesTab()
        waitFor { rows(main).size == 1 }
        rows(main)[0].performClick()
        val manage = start<ManageActivity>(assertStarted(main, ManageActivity::class.java))

        createCategory(manage, "Homework")
        // A new category on the child's manage screen is kept as a local change for "child-a".
        // Parsing it as a ConfigurationDifference and writing it back must show the category name.
        waitFor {
            database.childDeviceDao().findLocalChange("child-a")?.let {
                ConfigurationDifference.fromJson(android.util.JsonReader(StringReader(it))).toJson().contains("Homework")
            } == true
        }
        // The manage screen's own category list shows the edit too, while it waits for the sync.
        waitFor { manage.manager.categories.value?.categoryNames == listOf("Homework") }
    }
}
