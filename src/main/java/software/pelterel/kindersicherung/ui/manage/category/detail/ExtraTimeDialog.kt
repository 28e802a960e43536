/*
 * Lets a manager set today's extra time for one category with an hours bar (0–23) and a minutes
 * bar (0–59). OK turns the pair into milliseconds, stores it with manager.setExtraTime under
 * today's date in the manager's time zone, calls lockChild and closes. Each category list from
 * manager.categories goes to showSchedule. showSchedule moves the bars only when the stored extra
 * time differs from lastMinutes, and shows the time left under the daily limit. lastMinutes is
 * kept across state saves. If no remote time is known when the dialog is built, a
 * ConfirmTimeDialogFragment is shown first: onConfirm closes this dialog and onCancel reloads the
 * schedule.
 */
package software.pelterel.kindersicherung.ui.manage.category.detail

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import java.util.Calendar
import kotlin.math.max
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.dialog.ConfirmTimeDialogFragment
import software.pelterel.kindersicherung.schedule.DayConfiguration
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerFragment
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeFormatter
import software.pelterel.kindersicherung.util.TimeUtil

class ExtraTimeDialog : ManagerFragment(), ConfirmTimeDialogFragment.TimeDialogListener {
    /**
     * Read from the arguments on first access; create puts the name under the "category" key, and
     * the !! throws if the fragment has no arguments.
     */
    private val category by lazy {arguments!!.getString("category")}
    /**
     * Extra time in whole minutes last pushed into the bars; the starting -1 differs from any
     * nonnegative minute count, so the first showSchedule sets the bars.
     */
    private var lastMinutes: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout
                .fragment_manager_extra_time, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the value written in onSaveInstanceState and keeps the current one when nothing
        // was saved.
        lastMinutes = savedInstanceState?.getInt("lastValue", lastMinutes) ?: lastMinutes
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("lastValue", lastMinutes)
    }

    /**
     * Runs when the time confirmation is declined; it refills the bars and the info text from the
     * latest category list.
     */
    override fun onCancel() {
        loadSchedule()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a remote time the confirmation dialog is shown first. It targets this dialog, so
        // its answer returns through onConfirm or onCancel.
        if (!RemoteTime.getInstance(activity).hasTime()) {
            showExtraTimeDialog()
        }
        return AppCompatDialog(activity, theme).apply {
            setTitle(getString(R.string.heading_extra_time, category))
        }
    }

    fun loadSchedule() {
        // Does nothing until the category list has a value.
        manager.categories.value?.let { showSchedule(it) }
    }

    private fun showExtraTimeDialog() {
        val dialog = ConfirmTimeDialogFragment()
        dialog.attachTarget(this)
        dialog.show(fragmentManager!!)
    }

    fun updateHoursLabel() {
        val value = requireView().findViewById<SeekBar>(R.id.hours_bar).progress
        requireView().findViewById<TextView>(R.id.hours_text).text = TimeFormatter.getInstance(activity).formatHours(value)
    }

    fun updateMinutesLabel() {
        val value = requireView().findViewById<SeekBar>(R.id.minutes_bar).progress
        requireView().findViewById<TextView>(R.id.minutes_text).text = TimeFormatter.getInstance(activity).formatMinutes(value)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.ok).setOnClickListener {
            val minutes = requireView().findViewById<SeekBar>(R.id.minutes_bar).progress
            val hours = requireView().findViewById<SeekBar>(R.id.hours_bar).progress
            // Example: 1 hour and 30 minutes give (30 + 1 * 60) * 1000 * 60 = 5,400,000 ms.
            manager.setExtraTime(category, TimeUtil.todayString(context!!, manager.timeZone), (minutes + hours * 60) * 1000 * 60)
            lockChild()
            dismiss()
        }
        // These limits keep the choice under one day, at most 23 h 59 min.
        requireView().findViewById<SeekBar>(R.id.hours_bar).max = 23
        requireView().findViewById<SeekBar>(R.id.minutes_bar).max = 59
        // The labels are filled once here because the listeners below fire only on later progress
        // changes, including changes made in code by showSchedule.
        updateHoursLabel()
        updateMinutesLabel()
        requireView().findViewById<SeekBar>(R.id.minutes_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateMinutesLabel()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        requireView().findViewById<SeekBar>(R.id.hours_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateHoursLabel()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Every new category list refreshes the bars and the info for as long as this fragment's
        // lifecycle allows observation.
        manager.categories.observe(this, Observer<AppBlockList> { appBlockList ->
            if (appBlockList != null) {
                showSchedule(appBlockList)
            }
        })
    }

    /**
     * Accepting the time confirmation closes this dialog.
     */
    override fun onConfirm() {
        dismissAllowingStateLoss()
    }

    private fun showInfo(info: String?) {
        requireView().findViewById<TextView>(R.id.info).text = info
        // Null or empty text hides the view, so showInfo(null) clears an earlier remaining-time
        // message.
        requireView().findViewById<TextView>(R.id.info).visibility = if (TextUtils.isEmpty(info)) View.GONE else View.VISIBLE
    }

    fun showSchedule(appBlockList: AppBlockList) {
        val category = appBlockList.getCategory(this.category)
        showInfo(null)
        if (category == null) {
            // The category is no longer in the list, so there is nothing left to edit and the
            // dialog closes.
            dismissAllowingStateLoss()
        } else {
            // Example: a stored 5,400,000 ms gives 90 minutes, which sets the hours bar to 1 and
            // the minutes bar to 30.
            val minutes = category.getExtraTimeToday(context!!, manager.timeZone) / (1000 * 60)
            // The bars move only when the stored amount has changed, so later list updates do not
            // overwrite a choice that has not been confirmed.
            if (minutes != lastMinutes) {
                lastMinutes = minutes
                requireView().findViewById<SeekBar>(R.id.hours_bar).progress = minutes / 60
                requireView().findViewById<SeekBar>(R.id.minutes_bar).progress = minutes % 60
            }
            if (RemoteTime.getInstance(context).hasTime()) {
                val c = Calendar.getInstance(manager.timeZone)
                c.timeInMillis = RemoteTime.getInstance(context).currentTime
                // The day index comes from the remote time in the manager's time zone, not the
                // device clock.
                val maxTime = (category.timeConfiguration.days[TimeUtil.dayOfWeekIndex(c)] as DayConfiguration).maxTime
                // A maxTime of -1 counts as no daily limit, so no remaining time is shown.
                if (maxTime != -1) {
                    val usedTime = category.getUsedTimeToday(manager.timeZone, context!!)
                    // Example: with a limit of 7,200,000 ms and 5,400,000 ms used, 1,800,000 ms is
                    // shown. If use exceeds the limit the result is 0 and the info stays hidden.
                    val remainingTime = max(0, maxTime - usedTime)
                    if (remainingTime > 0) {
                        showInfo(TimeFormatter.getInstance(context).formatRemainingTime(remainingTime))
                    }
                }
            }
        }
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "ExtraTimeFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The category argument is set here, and the lazy category field depends on it.
         */
        fun create(category: String): ExtraTimeDialog {
            val f = ExtraTimeDialog()
            val arguments = Bundle()
            arguments.putString("category", category)
            f.arguments = arguments
            return f
        }
    }
}
