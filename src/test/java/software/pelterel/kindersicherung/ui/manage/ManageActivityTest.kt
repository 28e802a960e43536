package software.pelterel.kindersicherung.ui.manage

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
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
import software.pelterel.kindersicherung.ui.manage.ManageScreens.setUpChild
import software.pelterel.kindersicherung.ui.manage.ManageScreens.shown
import software.pelterel.kindersicherung.ui.manage.ManageScreens.start
import software.pelterel.kindersicherung.ui.manage.ManageScreens.tapApp
import software.pelterel.kindersicherung.ui.manage.ManageScreens.waitFor
import software.pelterel.kindersicherung.ui.manage.categories.NoCategoriesFragment
import software.pelterel.kindersicherung.ui.manage.category.app.AddAppActivity
import software.pelterel.kindersicherung.ui.manage.category.detail.CategoryFragment

@RunWith(RobolectricTestRunner::class)
class ManageActivityTest : AppTest() {
    @Before
    fun unpaid() = UnpaidPlayBilling.install(RuntimeEnvironment.getApplication())

    private fun menu(activity: ManageActivity, item: Int) {
        val toolbar = shown(activity)!!.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun categories(activity: ManageActivity) = activity.manager.categories.value?.categoryNames

    @Test
    fun aNewChildDeviceOpensItsRulesAndCategoriesAreCreatedRenamedAndRemoved() {
        val activity = setUpChild()
        assertEquals(AppSettings.UserRole.child, AppSettings.get(activity).role)
        waitFor { shown(activity) is NoCategoriesFragment }

        createCategory(activity, "Games")
        waitFor { (shown(activity) as? CategoryFragment)?.category == "Games" }
        waitFor { categories(activity) == listOf("Games") }

        menu(activity, R.id.action_fragment_category_rename)
        alert().findViewById<EditText>(R.id.fragment_rename_category_edit)!!.setText("Play")
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { categories(activity) == listOf("Play") }
        waitFor { (shown(activity) as? CategoryFragment)?.category == "Play" }

        menu(activity, R.id.action_fragment_category_remove)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { categories(activity) == emptyList<String>() }
        waitFor { shown(activity) is NoCategoriesFragment }
    }

    @Test
    fun anAppIsAddedToACategoryAndTheUndoTakesItOutAgain() {
        installApps("org.example.chess", "org.example.chat")
        val activity = setUpChild()
        createCategory(activity, "Games")
        waitFor { shown(activity) is CategoryFragment }
        shown(activity)!!.requireView().findViewById<View>(R.id.add_app_button).performClick()
        val addApp = start<AddAppActivity>(assertStarted(activity, AddAppActivity::class.java))

        tapApp(addApp, "org.example.chess")
        waitFor { activity.manager.categories.value?.getCategory("Games")?.apps == listOf("org.example.chess") }

        var undo: View? = null
        waitFor { undo = addApp.window.decorView.findViewById(com.google.android.material.R.id.snackbar_action); undo != null }
        undo!!.performClick()
        waitFor { activity.manager.categories.value?.getCategory("Games")?.apps == emptyList<String>() }
    }
}
