/*
 * Robolectric tests of ManageActivity screens and navigation. They cover creating, choosing,
 * renaming and removing categories, adding apps through AddAppActivity with undo, the filters of
 * the app list, and where each drawer footer item leads. Every test starts from setUpChild and
 * works through the ManageScreens helpers. Checks on categories and lists poll with waitFor until
 * the manager's LiveData or the lists catch up, instead of asserting once.
 */
package software.pelterel.kindersicherung.ui.manage

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import software.pelterel.kindersicherung.ui.manage.category.app.AppListAdapter
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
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
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.manage.ManageScreens.alert
import software.pelterel.kindersicherung.ui.manage.ManageScreens.assertStarted
import software.pelterel.kindersicherung.ui.manage.ManageScreens.createCategory
import software.pelterel.kindersicherung.ui.manage.ManageScreens.installApps
import software.pelterel.kindersicherung.ui.manage.ManageScreens.footerItem
import software.pelterel.kindersicherung.ui.manage.ManageScreens.rowWithText
import software.pelterel.kindersicherung.ui.manage.ManageScreens.rows
import software.pelterel.kindersicherung.ui.manage.category.detail.AppsAdapter
import software.pelterel.kindersicherung.ui.manage.ManageScreens.setUpChild
import software.pelterel.kindersicherung.ui.manage.ManageScreens.shown
import software.pelterel.kindersicherung.ui.manage.ManageScreens.start
import software.pelterel.kindersicherung.ui.manage.ManageScreens.tapApp
import software.pelterel.kindersicherung.ui.manage.ManageScreens.undo
import software.pelterel.kindersicherung.ui.manage.ManageScreens.waitFor
import software.pelterel.kindersicherung.phone.WhitelistFragment
import software.pelterel.kindersicherung.ui.billing.BuyPremiumActivity
import software.pelterel.kindersicherung.ui.manage.authentication.FilterNotificationsSettingsActivity
import software.pelterel.kindersicherung.ui.manage.authentication.ManageAuthenticationActivity
import software.pelterel.kindersicherung.ui.manage.blocking.BlockTemporarilyDialog
import software.pelterel.kindersicherung.ui.manage.categories.NoCategoriesFragment
import software.pelterel.kindersicherung.ui.manage.deviceadmin.ManipulationDetectionActivity
import software.pelterel.kindersicherung.ui.manage.disable.DisableDialogFragment
import software.pelterel.kindersicherung.ui.manage.category.app.AddAppActivity
import software.pelterel.kindersicherung.ui.manage.category.detail.CategoryFragment

@RunWith(RobolectricTestRunner::class)
class ManageActivityTest : AppTest() {
    /**
     * This runs before every test, so each one starts with UnpaidPlayBilling installed on the
     * current application.
     */
    @Before
    fun unpaid() = UnpaidPlayBilling.install(RuntimeEnvironment.getApplication())

    private fun menu(activity: ManageActivity, item: Int) {
        // The menu belongs to the toolbar of the fragment shown now, and the !! fails the test if
        // the container is empty.
        val toolbar = shown(activity)!!.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(item, 0)
        // Idling lets the dialog that the menu action opens appear before alert() reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This is null while the categories LiveData has no value yet, so the waits keep polling.
     */
    private fun categories(activity: ManageActivity) = activity.manager.categories.value?.categoryNames

    @Test
    fun aNewChildDeviceOpensItsRulesAndCategoriesAreCreatedChosenInTheDrawerRenamedAndRemoved() {
        val activity = setUpChild()
        assertEquals(AppSettings.UserRole.child, AppSettings.get(activity).role)
        // A new child device without categories shows NoCategoriesFragment first.
        waitFor { shown(activity) is NoCategoriesFragment }

        createCategory(activity, "Games")
        waitFor { (shown(activity) as? CategoryFragment)?.category == "Games" }
        waitFor { categories(activity) == listOf("Games") }
        createCategory(activity, "Chat")
        waitFor { (shown(activity) as? CategoryFragment)?.category == "Chat" }
        // The drawer list comes from the material drawer library. Tapping the "Games" row switches
        // the shown category back from "Chat".
        rowWithText(activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view), "Games").performClick()
        waitFor { (shown(activity) as? CategoryFragment)?.category == "Games" }

        menu(activity, R.id.action_fragment_category_rename)
        alert().findViewById<EditText>(R.id.fragment_rename_category_edit)!!.setText("Play")
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Renaming keeps the category in its place, so "Play" stays ahead of "Chat".
        waitFor { categories(activity) == listOf("Play", "Chat") }
        waitFor { (shown(activity) as? CategoryFragment)?.category == "Play" }

        menu(activity, R.id.action_fragment_category_remove)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { categories(activity) == listOf("Chat") }
        // After the shown category is removed, the one that remains, "Chat", is shown.
        waitFor { (shown(activity) as? CategoryFragment)?.category == "Chat" }
    }

    @Test
    fun anAppAddedToACategoryShowsInItsAppsTabAndIsTakenOutWithUndo() {
        // Both apps are registered as launcher entries, so the add-app list can find them.
        installApps("org.example.chess", "org.example.chat")
        val activity = setUpChild()
        createCategory(activity, "Games")
        waitFor { shown(activity) is CategoryFragment }
        // the apps tab says that it has none, until it has one
        val emptyTexts = { ArrayList<View>().also { shown(activity)!!.requireView().findViewsWithText(it, activity.getString(R.string.category_apps_empty), View.FIND_VIEWS_WITH_TEXT) }.size }
        waitFor { emptyTexts() == 1 }
        shown(activity)!!.requireView().findViewById<View>(R.id.add_app_button).performClick()
        // assertStarted checks that AddAppActivity was started and returns its intent, and start
        // builds that activity.
        val addApp = start<AddAppActivity>(assertStarted(activity, AddAppActivity::class.java))

        tapApp(addApp, "org.example.chess")
        waitFor { activity.manager.categories.value?.getCategory("Games")?.apps == listOf("org.example.chess") }

        // The undo snackbar is on AddAppActivity's window, so the search starts from its decor
        // view.
        undo(addApp.window.decorView)
        waitFor { activity.manager.categories.value?.getCategory("Games")?.apps == emptyList<String>() }

        // added again, it shows in the category's apps tab, where a long press takes it out until the undo
        tapApp(addApp, "org.example.chess")
        val page = shown(activity)!!.requireView()
        waitFor { rows(page, AppsAdapter::class.java).size == 1 && emptyTexts() == 0 }
        // The page view was taken before the row appeared, and rows() lays that same list out
        // again on each call.
        rows(page, AppsAdapter::class.java)[0].performLongClick()
        waitFor { activity.manager.categories.value?.getCategory("Games")?.apps == emptyList<String>() && rows(page, AppsAdapter::class.java).isEmpty() }
        // This undo snackbar shows on the manage activity itself, not on AddAppActivity.
        undo(activity.window.decorView)
        waitFor { rows(page, AppsAdapter::class.java).size == 1 }
    }

    @Test
    fun theAppListHidesSystemAppsAndTheAppsOfOtherCategoriesUntilAsked() {
        installApps("org.example.chess", "org.example.chat")
        installApps("org.example.settings", system = true)
        val activity = setUpChild()
        createCategory(activity, "Games")
        waitFor { shown(activity) is CategoryFragment }
        // chess is assigned to "Games" straight through the manager, so it counts as an app of
        // another category when "Chat" is open.
        activity.manager.assignPackage("Games", "org.example.chess")
        createCategory(activity, "Chat")
        waitFor { (shown(activity) as? CategoryFragment)?.category == "Chat" }
        shown(activity)!!.requireView().findViewById<View>(R.id.add_app_button).performClick()
        val addApp = start<AddAppActivity>(assertStarted(activity, AddAppActivity::class.java))
        // Only org.example packages are compared, so other apps the package manager lists cannot
        // change the result.
        val listed = { (addApp.findViewById<RecyclerView>(R.id.recycler).adapter as AppListAdapter).data.map { it.packageName }.filter { it.startsWith("org.example.") } }

        // By default the list leaves out chess, which belongs to "Games", and settings, which is a
        // system app.
        waitFor { listed() == listOf("org.example.chat") }
        addApp.findViewById<CheckBox>(R.id.show_other_categories).isChecked = true
        // Each checkbox widens the list step by step, and both checks expect exactly the order
        // shown.
        waitFor { listed() == listOf("org.example.chat", "org.example.chess") }
        addApp.findViewById<CheckBox>(R.id.show_system_apps).isChecked = true
        waitFor { listed() == listOf("org.example.chat", "org.example.chess", "org.example.settings") }
    }

    @Test
    fun eachFooterItemOfTheDrawerOpensWhatItsLabelSays() {
        val activity = setUpChild()
        for ((label, screen) in listOf(R.string.premium to BuyPremiumActivity::class.java,
                R.string.notifications to FilterNotificationsSettingsActivity::class.java,
                R.string.help to ManageAuthenticationActivity::class.java,
                R.string.protection_settings to ManipulationDetectionActivity::class.java)) {
            footerItem(activity, label).performClick()
            // assertStarted takes the next started activity off the queue, so each pass checks the
            // activity its own click started.
            assertStarted(activity, screen)
        }
        for ((label, dialog) in listOf(R.string.errors to WhitelistFragment::class.java,
                R.string.timezone to TimeZoneDialogFragment::class.java,
                R.string.settings_temporarily_block_dialogtitle to BlockTemporarilyDialog::class.java,
                R.string.temporarily_allow to DisableDialogFragment::class.java)) {
            footerItem(activity, label).performClick()
            // Idling lets the dialog's fragment transaction commit before the fragments are
            // searched.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.supportFragmentManager.fragments.any { dialog.isInstance(it) })
        }
    }
}
