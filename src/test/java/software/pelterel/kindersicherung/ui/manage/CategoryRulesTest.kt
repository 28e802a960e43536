/*
 * Robolectric tests of the rules of a category on the manage screen. categoryPage sets up a child
 * device, creates "Games" and turns its CategoryFragment pager to one tab. Each test then works
 * the dialogs through the ManageScreens helpers and reads the outcome back from activity.manager
 * through games(). The tests cover daily limits and blocked time areas, open dialogs that live
 * through a rotation, observers after the view is made again, copying blocked times, extra time
 * for today, disabling and removing the protection, and confirming the time before a block.
 */
package software.pelterel.kindersicherung.ui.manage

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import software.pelterel.kindersicherung.dialog.ConfirmTimeDialogFragment
import software.pelterel.kindersicherung.ui.manage.blocking.BlockTemporarilyDialog
import software.pelterel.kindersicherung.receiver.DeviceAdminReceiver
import software.pelterel.kindersicherung.ui.manage.disable.DisableDialogFragment
import software.pelterel.kindersicherung.ui.manage.disable.DisablePermanentlyDialogFragment
import software.pelterel.kindersicherung.ui.manage.disable.DisableTemporarilyChooserDialogFragment
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import software.pelterel.kindersicherung.ui.manage.category.common.dialog.CopyBlockedTimeAreasDialog
import software.pelterel.kindersicherung.ui.manage.category.detail.ExtraTimeDialog
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeFormatter
import software.pelterel.kindersicherung.util.TimeUtil
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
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
import software.pelterel.kindersicherung.model.Time
import software.pelterel.kindersicherung.schedule.TimeArea
import software.pelterel.kindersicherung.screen.generic.DateTimePickerDialogFragment
import software.pelterel.kindersicherung.ui.manage.ManageScreens.createCategory
import software.pelterel.kindersicherung.ui.manage.ManageScreens.footerItem
import software.pelterel.kindersicherung.ui.manage.ManageScreens.fragment
import software.pelterel.kindersicherung.ui.manage.ManageScreens.rows
import software.pelterel.kindersicherung.ui.manage.ManageScreens.setUpChild
import software.pelterel.kindersicherung.ui.manage.ManageScreens.shown
import software.pelterel.kindersicherung.ui.manage.ManageScreens.undo
import software.pelterel.kindersicherung.ui.manage.ManageScreens.waitFor
import software.pelterel.kindersicherung.ui.manage.category.detail.CategoryFragment
import software.pelterel.kindersicherung.ui.manage.schedule.DayAdapter
import software.pelterel.kindersicherung.ui.manage.schedule.TimePickerFragment
import software.pelterel.kindersicherung.ui.manage.timearea.TimeAreaAdapter
import software.pelterel.kindersicherung.ui.manage.timearea.TimeAreaDialogFragment

@RunWith(RobolectricTestRunner::class)
class CategoryRulesTest : AppTest() {
    /**
     * This runs before every test, so each one starts with UnpaidPlayBilling installed on the
     * current application.
     */
    @Before
    fun unpaid() = UnpaidPlayBilling.install(RuntimeEnvironment.getApplication())

    /**
     * The tab index picks the page: these tests use tab 1 for the day list, tab 2 for the copy
     * button and tab 0 for the toolbar time action.
     */
    private fun categoryPage(tab: Int): Pair<ManageActivity, CategoryFragment> {
        val activity = setUpChild()
        createCategory(activity, "Games")
        waitFor { shown(activity) is CategoryFragment }
        val page = shown(activity) as CategoryFragment
        page.requireView().findViewById<ViewPager>(R.id.pager).currentItem = tab
        // Idling lets the pager finish moving to the tab before any of its rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to page
    }

    /**
     * Both !! fail the test if the categories have not loaded yet or "Games" is missing.
     */
    private fun games(activity: ManageActivity) = activity.manager.categories.value!!.getCategory("Games")!!.timeConfiguration

    @Test
    fun aDaysLimitAndItsTimeAreasSetInTheTimePickerLandInTheCategory() {
        val (activity, page) = categoryPage(1)
        // The day list is filled asynchronously, so the test waits for all seven day rows. Row 2
        // is the third day, which the test later reads as days[2].
        waitFor { rows(page.requireView(), DayAdapter::class.java).size == 7 }
        rows(page.requireView(), DayAdapter::class.java)[2].performClick()
        val picker = fragment(activity, TimePickerFragment::class.java)
        picker.binding.modeLimit.isChecked = true
        picker.binding.hourSeekBar.progress = 1
        // One hour plus 30 minutes gives the 90-minute limit, that is 90 * 60000 = 5,400,000 ms,
        // that the test waits for below.
        picker.binding.minuteSeekBar.progress = 30

        picker.binding.manageBlockedTimes.performClick()
        val areas = fragment(activity, TimeAreaDialogFragment::class.java)
        (areas.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The neutral button adds one new area, so single() proves that exactly one row now
        // exists.
        val row = rows(areas.binding.root, TimeAreaAdapter::class.java).single()

        // the button that shows the start opens a picker at the start, 20:15
        ((row as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        val time = fragment(activity, DateTimePickerDialogFragment::class.java)
        // The new area starts at 20:15, and the test moves the start to 21:00.
        assertEquals(Time(20, 15), time.config.startTime)
        time.requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time).apply { hour = 21; minute = 0 }
        time.requireView().findViewById<Button>(R.id.fragment_date_time_picker_ok).performClick()

        // a removed area comes back with the undo
        rows(areas.binding.root, TimeAreaAdapter::class.java).single().performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A long press removes the only row, so the list is empty until the undo in the next step.
        assertEquals(0, rows(areas.binding.root, TimeAreaAdapter::class.java).size)
        undo(areas.binding.coordinator)
        (areas.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        picker.binding.ok.performClick()
        waitFor { games(activity).days[2].maxTime == 90 * 60000 }
        // The area is kept in minutes: 21 * 60 = 1260 is the 21:00 start, and 6 * 60 + 30 = 390 is
        // the 06:30 end that the new area came with, which is earlier than the start.
        assertEquals(listOf(TimeArea(21 * 60, 6 * 60 + 30)), games(activity).days[2].blockedTimes)
        // Day 3 still holds -1, which shows that only the chosen day was changed.
        assertEquals(-1, games(activity).days[3].maxTime)
    }

    @Test
    fun theTimeDialogsKeepTheirEditsAndWhichPickerShowsAcrossARotation() {
        // A second ManageActivity is built from the first one's intent, so its controller can
        // recreate it. It finds the "Games" category that was made through the first activity.
        val controller = Robolectric.buildActivity(ManageActivity::class.java, categoryPage(1).first.intent).setup()
        var activity = controller.get()
        waitFor { shown(activity) is CategoryFragment }
        waitFor { rows(shown(activity)!!.requireView(), DayAdapter::class.java).size == 7 }
        rows(shown(activity)!!.requireView(), DayAdapter::class.java)[2].performClick()
        fragment(activity, TimePickerFragment::class.java).binding.apply {
            modeLimit.isChecked = true
            // Unlike the previous test, only the hour bar is set here before the blocked-times
            // dialog is opened.
            hourSeekBar.progress = 1
            manageBlockedTimes.performClick()
        }
        val areas = fragment(activity, TimeAreaDialogFragment::class.java)
        (areas.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        ((rows(areas.binding.root, TimeAreaAdapter::class.java).single() as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).performClick()

        // The activity is recreated while the date-time picker is still open, so the picker and
        // the dialogs under it must come back from saved state.
        activity = controller.recreate().get()
        val time = fragment(activity, DateTimePickerDialogFragment::class.java).requireView()
        // The date part stays hidden after the rotation, so the picker still shows the time only.
        assertEquals(View.GONE, time.findViewById<View>(R.id.fragment_date_time_picker_date).visibility)
        time.findViewById<TimePicker>(R.id.fragment_date_time_picker_time).apply { hour = 21; minute = 0 }
        time.findViewById<Button>(R.id.fragment_date_time_picker_ok).performClick()
        (fragment(activity, TimeAreaDialogFragment::class.java).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // A second rotation with only the time picker left open checks that the picker keeps both
        // the limit and the areas it was given.
        activity = controller.recreate().get()
        fragment(activity, TimePickerFragment::class.java).binding.ok.performClick()
        waitFor { games(activity).days[2].maxTime == 90 * 60000 }
        assertEquals(listOf(TimeArea(21 * 60, 6 * 60 + 30)), games(activity).days[2].blockedTimes)
    }

    @Test
    fun aCategoryWhoseViewIsMadeAgainShowsItsPagesWithOneSetOfObservers() {
        val (activity, page) = categoryPage(1)
        activity.supportFragmentManager.beginTransaction().detach(page).commitNow()
        // Detaching destroys the fragment's view, and no observer may stay on categoryLive once
        // the view is gone.
        assertFalse(page.categoryLive.hasObservers())

        activity.supportFragmentManager.beginTransaction().attach(page).commitNow()
        // The view is measured and laid out by hand, so the day list creates its rows before they
        // are counted.
        page.requireView().apply { measure(0, 0); layout(0, 0, 1000, 5000) }
        assertEquals(7, rows(page.requireView(), DayAdapter::class.java).size)
        // Once attached again, the new view has observers on categoryLive and shows all seven
        // days.
        assertTrue(page.categoryLive.hasObservers())
    }

    @Test
    fun theBlockedTimesOfADayAreCopiedToTheDaysChosen() {
        val (activity, page) = categoryPage(2)
        val monday = games(activity).days[0].copy(blockedTimes = listOf(TimeArea(60, 120)))
        // Monday (days[0]) gets a 01:00–02:00 area, written straight through the manager and not
        // through the UI.
        activity.manager.setTimeConfiguration("Games", games(activity).withDay(0, monday))
        page.requireView().findViewById<View>(R.id.btn_copy_to_other_days).performClick()
        val copy = fragment(activity, CopyBlockedTimeAreasDialog::class.java).requireView()

        // The first child of the source-day selector is tapped, which picks day 0 as the source.
        copy.findViewById<ViewGroup>(R.id.select_source_day).getChildAt(0).performClick()
        copy.findViewById<CheckBox>(R.id.to_wednesday).isChecked = true
        copy.findViewById<CheckBox>(R.id.to_friday).isChecked = true
        copy.findViewById<View>(R.id.save_button).performClick()
        waitFor { games(activity).days[2].blockedTimes.isNotEmpty() }
        // Monday, Wednesday and Friday (indices 0, 2 and 4) hold the area. Every other day stays
        // empty.
        assertEquals(listOf(listOf(TimeArea(60, 120)), listOf(), listOf(TimeArea(60, 120)), listOf(), listOf(TimeArea(60, 120)), listOf(), listOf()),
            games(activity).days.map { it.blockedTimes })
    }

    @Test
    fun extraTimeForTodayIsGrantedNextToTheRemainingTime() {
        val (activity, page) = categoryPage(0)
        val context = activity.applicationContext
        // Using the local clock lets today and the remaining time be worked out without a time
        // server.
        RemoteTime.getInstance(context).useLocalTime()
        val today = TimeUtil.dayOfWeekAt(context)
        activity.manager.setTimeConfiguration("Games", games(activity).withDay(today, games(activity).days[today].copy(maxTime = 60 * 60000)))
        // Today's limit is set to 60 minutes, and the test waits until the stored value shows it.
        waitFor { games(activity).days[today].maxTime == 60 * 60000 }

        page.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_fragment_category_time, 0)
        val extra = fragment(activity, ExtraTimeDialog::class.java).requireView()
        // With nothing used yet, the dialog shows the full 60 minutes, formatted the same way the
        // TimeFormatter formats remaining time.
        assertEquals(TimeFormatter.getInstance(context).formatRemainingTime(60 * 60000), extra.findViewById<TextView>(R.id.info).text.toString())
        extra.findViewById<SeekBar>(R.id.minutes_bar).progress = 15
        extra.findViewById<View>(R.id.ok).performClick()

        // A bar at 15 grants 15 * 60000 = 900,000 ms of extra time for today.
        waitFor { activity.manager.categories.value!!.getCategory("Games")!!.getExtraTimeToday(context) == 15 * 60000 }
        // The grant also marks today as the category's day of last use.
        assertEquals(TimeUtil.todayString(context), activity.manager.categories.value!!.getCategory("Games")!!.dayLastUse)
    }

    @Test
    fun protectionIsDisabledForAPresetTimeAndEnabledAgain() {
        val activity = setUpChild()
        RemoteTime.getInstance(activity).useLocalTime()
        footerItem(activity, R.string.temporarily_allow).performClick()
        val disable = fragment(activity, DisableDialogFragment::class.java)
        disable.binding.bodyLayout.performClick()
        val chooser = fragment(activity, DisableTemporarilyChooserDialogFragment::class.java)
        // The preset list sits inside the chooser dialog's window, so the views are walked level
        // by level and single() requires exactly one ListView.
        val presets = generateSequence(listOf(chooser.dialog!!.window!!.decorView)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<ListView>().single()
        // Position 0 picks the first preset, whose length comes from the first entry of
        // time_minutes_intervals.
        presets.performItemClick(null, 0, 0)
        val minutes = activity.resources.getIntArray(R.array.time_minutes_intervals)[0]
        // The time until the end of the disable should equal that many minutes in milliseconds.
        // The 5000 ms tolerance allows for the time that passes between the tap and the check.
        assertEquals(minutes * 60000.0, (activity.manager.disabledUntil - RemoteTime.getInstance(activity).currentTime).toDouble(), 5000.0)

        footerItem(activity, R.string.temporarily_allow).performClick()
        // While protection is disabled, the same body row turns it back on, which resets
        // disabledUntil to 0.
        fragment(activity, DisableDialogFragment::class.java).binding.bodyLayout.performClick()
        assertEquals(0L, activity.manager.disabledUntil)
    }

    @Test
    fun removingTheProtectionRemovesTheDeviceAdminAndAsksToUninstall() {
        val activity = setUpChild()
        val admin = ComponentName(activity, DeviceAdminReceiver::class.java)
        val policy = activity.getSystemService(DevicePolicyManager::class.java)
        // The shadow policy manager is told that the app's receiver is an active device admin
        // before it is removed.
        shadowOf(policy).setActiveAdmin(admin)
        footerItem(activity, R.string.temporarily_allow).performClick()
        // The header row leads to the permanent disable, which is confirmed with its positive
        // button.
        fragment(activity, DisableDialogFragment::class.java).binding.headerLayout.performClick()
        (fragment(activity, DisablePermanentlyDialogFragment::class.java).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Android refuses to uninstall an active device admin
        assertFalse(policy.isAdminActive(admin))
        // Every started intent is drained until none are left, and the last one is the uninstall
        // request. If nothing was started, last() fails.
        val uninstall = generateSequence { shadowOf(activity).nextStartedActivity }.last()
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        // A delete request names the package as the scheme-specific part of its data URI.
        assertEquals(activity.packageName, uninstall.data!!.schemeSpecificPart)
    }

    @Test
    fun withoutATrustedTimeBlockingAsksToConfirmTheTimeFirst() {
        // no time server answers: the stand-in's clock, should an earlier test have started it, is out of reach
        val clock = System.getProperty("kindersicherung.clock.url")
        System.setProperty("kindersicherung.clock.url", "http://127.0.0.1:9/now")
        try {
            blockingAsksToConfirmTheTimeFirst()
        } finally {
            if (clock == null) System.clearProperty("kindersicherung.clock.url") else System.setProperty("kindersicherung.clock.url", clock)
        }
    }

    private fun blockingAsksToConfirmTheTimeFirst() {
        val activity = setUpChild()
        footerItem(activity, R.string.settings_temporarily_block_dialogtitle).performClick()
        val block = fragment(activity, BlockTemporarilyDialog::class.java)
        // Opening the block dialog also opens the time confirmation, so both fragments are
        // present.
        val confirm = fragment(activity, ConfirmTimeDialogFragment::class.java)
        // No trusted time exists yet, since the time server cannot be reached.
        assertFalse(RemoteTime.getInstance(activity).hasTime())

        // the time shown is right: the local clock is trusted and the block dialog stays
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(RemoteTime.getInstance(activity).hasTime())
        assertTrue(block.dialog!!.isShowing)
    }
}
