/*
 * Drives WhitelistFragment, the list of allowed contacts, from the manage screen and from the lock
 * screen. A fake provider registered for the contacts authority answers every query with the same
 * single row, so any picked contact yields Grandma's number. The first test adds a contact through
 * the ACTION_PICK result and removes it with a long click. The second inserts a contact directly,
 * then shows that editing on the lock screen first starts AuthenticationActivity and that tapping
 * a row places an ACTION_CALL to the normalized number.
 */
package software.pelterel.kindersicherung.phone

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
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
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.ui.authentication.AuthenticationActivity
import software.pelterel.kindersicherung.ui.lock.LockActivity
import software.pelterel.kindersicherung.ui.manage.ManageScreens.fragment
import software.pelterel.kindersicherung.ui.manage.ManageScreens.footerItem
import software.pelterel.kindersicherung.ui.manage.ManageScreens.setUpChild
import software.pelterel.kindersicherung.ui.manage.ManageScreens.waitFor

@RunWith(RobolectricTestRunner::class)
class WhitelistFragmentTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    /** The contacts app's side: the phone entry that the user picked. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf("display_name", "data1")).apply { addRow(arrayOf("Grandma", "+49 30 1234567")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Before
    fun contacts() {
        UnpaidPlayBilling.install(context)
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
    }

    /**
     * The RecyclerView only creates child views during a layout pass, so it is measured and laid
     * out at 1000 by 2000 first. Only the rows that fit in that area are returned.
     */
    private fun rows(list: WhitelistFragment) = list.requireView().findViewById<RecyclerView>(R.id.recycler).let {
        it.measure(0, 0)
        it.layout(0, 0, 1000, 2000)
        (0 until it.childCount).map { i -> it.getChildAt(i) }
    }

    /**
     * Assumes that every row view is a TextView; the cast throws otherwise.
     */
    private fun shown(list: WhitelistFragment) = rows(list).map { (it as android.widget.TextView).text.toString() }

    @Test
    fun theRulesScreenAddsAContactFromTheContactsAppAndRemovesIt() {
        val manage = setUpChild()
        // In this flow, the footer item labelled R.string.errors is the one that opens the contact
        // list.
        footerItem(manage, R.string.errors).performClick()
        val list = fragment(manage, WhitelistFragment::class.java)

        list.requireView().findViewById<View>(R.id.settings).performClick()
        // The settings button must have started an activity for result; its request code is fed
        // back with a contacts data URI that the fake provider answers.
        val pick = shadowOf(manage).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(manage).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://com.android.contacts/data/1")))
        // A row reads "name (number)", taken from the provider's display_name and data1.
        waitFor { shown(list) == listOf("Grandma (+49 30 1234567)") }

        // A long click on the only row removes the contact, which leaves the list empty.
        rows(list)[0].performLongClick()
        waitFor { rows(list).isEmpty() }
    }

    @Test
    fun onTheLockScreenAContactIsCalledAndEditingAsksForThePasswordFirst() {
        setUpChild()
        AppDatabaseHolder.getDatabase(context).allowedContactDao().insert(
            software.pelterel.kindersicherung.model.store.room.entities.AllowedContactItem(0, "Grandma", "+49 30 1234567"))
        // With CALL_PHONE granted, a tap on a contact is expected to dial directly with
        // ACTION_CALL.
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE)
        LockActivity.startLockScreen(context, "org.example.game")
        // startLockScreen only records a started activity, and the test builds LockActivity from
        // that recorded intent.
        val lock = Robolectric.buildActivity(LockActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        lock.findViewById<View>(R.id.activity_lock_contacts).performClick()
        val list = fragment(lock, WhitelistFragment::class.java)

        list.requireView().findViewById<View>(R.id.settings).performClick()
        // On the lock screen, the settings button does not open the picker; it starts
        // AuthenticationActivity for a result.
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(lock).nextStartedActivityForResult.intent.component!!.className)
        waitFor { rows(list).size == 1 }
        rows(list)[0].performClick()
        val call = shadowOf(lock).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The expected URI runs the stored number through PhoneNumbers.normalizeNumber, so
        // formatting spaces are not compared literally.
        assertEquals("tel:" + PhoneNumbers.normalizeNumber("+49 30 1234567"), call.dataString)
    }
}
