/*
 * Tests the premium limits of an unpaid child, with Play billing reporting no purchase before each
 * test. Creating a third category and adding eight apps to a category must both open the purchase
 * screen with a reason naming the limit, 2 categories and 7 apps, and nothing beyond the limit is
 * added. The second test enters a key sequence on the purchase screen's hidden unlock dialog: a
 * wrong sequence leaves the limits in place, and PseudoProDialogFragment.activationKeys lifts
 * them.
 */
package software.pelterel.kindersicherung.ui.billing

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.UnpaidPlayBilling
import software.pelterel.kindersicherung.ui.manage.ManageActivity
import software.pelterel.kindersicherung.ui.manage.ManageScreens.alert
import software.pelterel.kindersicherung.ui.manage.ManageScreens.assertStarted
import software.pelterel.kindersicherung.ui.manage.ManageScreens.createCategory
import software.pelterel.kindersicherung.ui.manage.ManageScreens.installApps
import software.pelterel.kindersicherung.ui.manage.ManageScreens.setUpChild
import software.pelterel.kindersicherung.ui.manage.ManageScreens.shown
import software.pelterel.kindersicherung.ui.manage.ManageScreens.start
import software.pelterel.kindersicherung.ui.manage.ManageScreens.waitFor
import software.pelterel.kindersicherung.ui.manage.category.app.AddAppActivity

@RunWith(RobolectricTestRunner::class)
class BuyPremiumActivityTest : AppTest() {
    /**
     * Eight package names, one more than an unpaid category accepts.
     */
    private val apps = Array(8) { "org.example.app$it" }

    @Before
    fun unpaid() = UnpaidPlayBilling.install(RuntimeEnvironment.getApplication())

    /**
     * Null until the manager has loaded its categories.
     */
    private fun categories(activity: ManageActivity) = activity.manager.categories.value?.categoryNames

    private fun reasonShown(screen: BuyPremiumActivity) = screen.findViewById<TextView>(R.id.fragment_buy_premium_reason).text.toString()

    /**
     * Clicks the add button in the fragment currently shown, then starts the AddAppActivity from
     * the intent that was asserted.
     */
    private fun openAddApp(activity: ManageActivity): AddAppActivity {
        shown(activity)!!.requireView().findViewById<View>(R.id.add_app_button).performClick()
        return start(assertStarted(activity, AddAppActivity::class.java))
    }

    @Test
    fun unpaidAThirdCategoryAndAnEighthAppAddedWithAllOpenThePurchaseScreenWithTheirReason() {
        installApps(*apps)
        val activity = setUpChild()
        createCategory(activity, "Games")
        waitFor { categories(activity) == listOf("Games") }
        createCategory(activity, "Chat")
        waitFor { categories(activity)?.size == 2 }
        // The third category goes over the unpaid limit and opens the purchase screen instead.
        createCategory(activity, "Video")
        val purchase = start<BuyPremiumActivity>(assertStarted(activity, BuyPremiumActivity::class.java))
        // The reason text is the categories message with the limit 2, a space, then the "you may"
        // text.
        assertEquals(purchase.getString(R.string.fragment_buy_premium_categories, 2) + " " +
                purchase.getString(R.string.fragment_buy_premium_you_may), reasonShown(purchase))
        assertEquals(2, categories(activity)!!.size)

        // adding all apps stops at seven and offers the purchase
        val addApp = openAddApp(activity)
        // Waits until the list offers all eight installed apps before they are all added.
        waitFor { (addApp.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler).adapter!!.itemCount) >= 8 }
        addApp.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_activity_add_app_action_add_all, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The add-all action asks for confirmation first; the positive button confirms.
        alert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val entries = start<BuyPremiumActivity>(assertStarted(addApp, BuyPremiumActivity::class.java))
        // The reason starts with the entries message for the limit of 7.
        assertTrue(reasonShown(entries).startsWith(entries.getString(R.string.fragment_buy_premium_entries, 7)))
        // The cast requires the shown fragment to be a category's detail screen.
        val category = (shown(activity) as software.pelterel.kindersicherung.ui.manage.category.detail.CategoryFragment).category
        assertEquals(7, activity.manager.categories.value!!.getCategory(category)!!.apps.size)
    }

    private fun enterOnUnlockDialog(screen: BuyPremiumActivity, keys: String) {
        // Ten clicks on the info text followed by a back press open the unlock dialog.
        repeat(10) { screen.findViewById<View>(R.id.buyinfotext).performClick() }
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Finds the dialog's buttons labelled L, M and R by their text; single() requires exactly
        // one button per label.
        val keyButtons = listOf("L", "M", "R").associateWith { key ->
            ArrayList<View>().also { alert().window!!.decorView.findViewsWithText(it, key, View.FIND_VIEWS_WITH_TEXT) }
                .single { it is Button && it.text == key }
        }
        keys.forEach { keyButtons.getValue(it.toString()).performClick() }
    }

    @Test
    fun thePseudoProSequenceOnThePurchaseScreenLiftsTheLimitsAndAWrongOneDoesNot() {
        val activity = setUpChild()
        createCategory(activity, "Games")
        createCategory(activity, "Chat")
        waitFor { categories(activity)?.size == 2 }

        val wrong = start<BuyPremiumActivity>(BuyPremiumActivity.LAUNCHER.createIntent(activity, null))
        // Twenty-five presses of L are not the sequence, so the screen stays open and the third
        // category still opens the purchase screen.
        enterOnUnlockDialog(wrong, "LLLLLLLLLLLLLLLLLLLLLLLLL")
        assertFalse(wrong.isFinishing)
        createCategory(activity, "Video")
        assertStarted(activity, BuyPremiumActivity::class.java)

        val right = start<BuyPremiumActivity>(BuyPremiumActivity.LAUNCHER.createIntent(activity, null))
        // The right sequence finishes the purchase screen, and from then on a third category is
        // created.
        enterOnUnlockDialog(right, PseudoProDialogFragment.activationKeys)
        assertTrue(right.isFinishing)
        createCategory(activity, "Video")
        waitFor { categories(activity)?.size == 3 }
    }
}
