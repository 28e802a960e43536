/*
 * Helpers for the manage-screen tests. setUpChild takes MainActivity through the welcome and
 * password dialogs to a ManageActivity, and start builds any activity from an intent it was given.
 * The other helpers find dialogs, fragments, footer items, rows and snackbar actions. Several of
 * them poll with waitFor, which moves the main looper on until a condition holds or five seconds
 * of real time pass. The dialog helpers use ShadowDialog.getLatestDialog, so they always act on
 * whichever dialog opened last.
 */
package software.pelterel.kindersicherung.ui.manage

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.main.MainActivity
import software.pelterel.kindersicherung.ui.manage.categories.NoCategoriesFragment
import java.time.Duration

/**
 * What a user does on the manage screens, for the tests.
 */
object ManageScreens {
    /**
     * As a getter, this fetches the application again on every use, so it always returns the
     * current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    fun waitFor(condition: () -> Boolean) {
        // The deadline is real time, 5000 ms. The condition is checked before any idling, so a
        // condition that already holds returns at once.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            // Each pass moves the looper clock 20 ms ahead and runs the tasks that fall due, then
            // sleeps 10 ms of real time so other threads can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * The cast fails the test if the latest dialog is not an AlertDialog.
     */
    fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Sets this device up as a child from the welcome screen and returns the screen that opens. */
    fun setUpChild(): ManageActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            context.packageManager.getLaunchIntentForPackage(context.packageName)).setup().get()
        // The child card opens the set-password dialog. Both fields get the same password before
        // the positive button is tapped.
        main.findViewById<View>(R.id.fragment_welcome_child).performClick()
        alert().findViewById<EditText>(R.id.activity_set_password_edit_new)!!.setText("Secret-Pass 42")
        alert().findViewById<EditText>(R.id.activity_set_password_new_repeat)!!.setText("Secret-Pass 42")
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The intent that was started is handed to start, and the return type makes it build a
        // ManageActivity.
        return start(shadowOf(main).nextStartedActivity)
    }

    fun <T : FragmentActivity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * This returns null while nothing is in the manage container.
     */
    fun shown(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.activity_manage_container)

    fun createCategory(activity: ManageActivity, name: String) {
        (activity as NoCategoriesFragment.Listener).onAddCategoryRequested()
        // Idling lets the create dialog appear before alert() reads it.
        shadowOf(Looper.getMainLooper()).idle()
        alert().findViewById<EditText>(R.id.fragment_create_category_edit)!!.setText(name)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // the dialog hands the click on through the main looper
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Apps with a launcher entry, as the package manager lists them. */
    fun installApps(vararg packages: String, system: Boolean = false) {
        for (name in packages) {
            shadowOf(context.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply {
                    activityInfo = ActivityInfo().apply {
                        packageName = name
                        // The label is the package name, so the rows of the list show the package
                        // name, which is the text tapApp and rowWithText search for.
                        this.name = "$name.Main"
                        applicationInfo = ApplicationInfo().apply {
                            packageName = name
                            nonLocalizedLabel = name
                            // Only the system flag is set, so these entries count as system apps
                            // and nothing else.
                            if (system) flags = ApplicationInfo.FLAG_SYSTEM
                        }
                    }
                })
        }
    }

    /** Taps the row of the app in the list of AddAppActivity. */
    fun tapApp(activity: FragmentActivity, packageName: String) =
        rowWithText(activity.findViewById(R.id.recycler), packageName).performClick()

    /** The row of the list that shows the text, once the list has it. */
    fun rowWithText(list: RecyclerView, text: String): View {
        var row: View? = null
        waitFor {
            // The list is measured and laid out again on every poll, because its items can arrive
            // after the first pass. The 10000 px height leaves room for many rows.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 10000)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                ArrayList<View>().also { found -> it.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
            }
            row != null
        }
        // The !! holds once waitFor returns, since the loop only ends when a row is found.
        return row!!
    }

    /** The item of the drawer's footer with that label. */
    fun footerItem(activity: FragmentActivity, label: Int): View =
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, activity.getString(label), View.FIND_VIEWS_WITH_TEXT) }
            .map { found -> generateSequence(found) { it.parent as? View }.first { it.isClickable } }.single()

    /** The fragment of that type that the screen shows last. */
    fun <T> fragment(activity: FragmentActivity, type: Class<T>): T {
        shadowOf(Looper.getMainLooper()).idle()
        // Idling first commits pending transactions. last() picks the most recently added match
        // and fails if there is none.
        return activity.supportFragmentManager.fragments.filterIsInstance(type).last()
    }

    /** Taps the undo of the snackbar on screen. */
    fun undo(root: View) {
        var action: View? = null
        waitFor {
            // Only a visible snackbar action counts, so an action that is still hidden is not
            // tapped.
            action = descendants(root).firstOrNull { it.id == com.google.android.material.R.id.snackbar_action && it.visibility == View.VISIBLE }
            action != null
        }
        action!!.performClick()
    }

    /**
     * The views are walked level by level. The sequence ends when a level has no children, because
     * takeIf then returns null.
     */
    private fun descendants(root: View) = generateSequence(listOf(root)) { level ->
        level.flatMap { view -> if (view is android.view.ViewGroup) (0 until view.childCount).map { view.getChildAt(it) } else emptyList() }
            .takeIf { it.isNotEmpty() }
    }.flatten()

    /** The laid-out rows of the list under root whose adapter is of that type. */
    fun rows(root: View, adapter: Class<*>): List<View> {
        val list = descendants(root).filterIsInstance<RecyclerView>().first { adapter.isInstance(it.adapter) }
        list.measure(0, 0)
        // Only children that fit in the 5000 px layout exist, so rows past that height are not
        // returned.
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun assertStarted(activity: FragmentActivity, type: Class<*>): Intent =
        shadowOf(activity).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }
}
