/*
 * A dialog that edits one weekday of a TimeConfiguration. The day can be allowed, blocked, or
 * limited to a duration set with hour and minute seek bars, and its time areas are edited in a
 * TimeAreaDialogFragment. The working configuration lives in a LiveData, seeded from saved state
 * or from the arguments set by newInstance, and it is saved again with the instance state. On OK,
 * buildDayConfiguration turns the controls into a DayConfiguration. This is applied to this day or
 * to all seven, and the result goes to the target fragment when it implements
 * TimeConfigurationListener.
 */
package software.pelterel.kindersicherung.ui.manage.schedule

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData

import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.binding.TimePickerFragmentBinding
import software.pelterel.kindersicherung.ui.setOnSeekBarChangeListener
import software.pelterel.kindersicherung.schedule.DayConfiguration
import software.pelterel.kindersicherung.schedule.TimeArea
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import software.pelterel.kindersicherung.ui.manage.timearea.TimeAreaDialogFragment
import software.pelterel.kindersicherung.util.TimeFormatter
import software.pelterel.kindersicherung.util.TimeUtil

class TimePickerFragment : DialogFragment(), TimeAreaDialogFragment.TimeAreasListener {

    lateinit var  binding: TimePickerFragmentBinding
    /**
     * This is the working copy. onTimeAreasChanged replaces it, and applyAndClose builds its
     * result from it.
     */
    private val timeConfiguration = MutableLiveData<TimeConfiguration>()
    /**
     * Read lazily from the arguments, so it needs the "day" argument set by newInstance.
     */
    val day: Int by lazy { arguments!!.getInt("day") }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the arguments, so time areas edited before a recreation
        // are kept.
        timeConfiguration.value = savedInstanceState?.getParcelable<TimeConfiguration>("time configuration")
            ?: arguments!!.getParcelable<TimeConfiguration>("time configuration")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("time configuration", timeConfiguration.value)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AppCompatDialog(activity, theme)
        val context = dialog.context
        dialog.setTitle(TimeUtil.dayName(day, context))
        return dialog
    }

    fun showBlockedTimes() {
        val tc = timeConfiguration.value!!
        val fragment = TimeAreaDialogFragment.newInstance(tc.specifyAllowedTimes, tc.days[day].blockedTimes)
        // Makes this fragment the target, so the child dialog can report back through
        // onTimeAreasChanged.
        fragment.setTargetFragment(this, 0)
        fragment.showTimeAreas(fragmentManager!!)
    }

    fun applyAndClose() {
        val dc = buildDayConfiguration()
        var tc = timeConfiguration.value!!
        // When applied to all days, the same DayConfiguration replaces all seven entries (0..6).
        // Otherwise only this day's entry is replaced.
        if (binding.applyToAllDays.isChecked)
            for (i in 0..6)
                tc = tc.withDay(i, dc)
        else
            tc = tc.withDay(day, dc)

        val target = targetFragment
        // A target without the listener receives nothing, but the dialog still closes.
        if (target is TimeConfigurationListener)
            (target as TimeConfigurationListener).onTimeConfigurationChanged(tc)
        dismiss()
    }

    fun updateHoursLabel() {
        binding.setStartText(TimeFormatter.getInstance(activity).formatHours(binding.hourSeekBar.progress))
    }

    fun updateMinutesLabel() {
        binding.setEndText(TimeFormatter.getInstance(activity).formatMinutes(binding.minuteSeekBar.progress))
    }

    // maxTime: -1 means no limit, 0 means blocked, otherwise the limit in milliseconds
    private fun buildDayConfiguration(): DayConfiguration {
        // Stays 0 (blocked) unless allow or limit is checked.
        var maxTime = 0
        if (binding.modeAllow.isChecked)
            maxTime = -1
        else if (binding.modeLimit.isChecked) {
            val hours = binding.hourSeekBar.progress
            val minutes = binding.minuteSeekBar.progress

            // Example: 1 h 30 min gives 90 × 60000 = 5,400,000 ms. A setting of 0 h 0 min gives 0,
            // the same value as blocked.
            maxTime = ((hours * 60 + minutes) * 60000).toInt()
        }
        var dayConfiguration =  DayConfiguration()
        dayConfiguration = dayConfiguration.copy(maxTime = maxTime)
        // A blocked day drops its time areas. Allowed and limited days keep the areas from the
        // working copy, including edits made in the time area dialog.
        if (maxTime != 0) {
            val tc = timeConfiguration.value!!
            dayConfiguration = dayConfiguration.copy(blockedTimes = tc.days[day].blockedTimes)
        }
        return dayConfiguration
    }

    private fun updateControlStates() {
        // The seek bars are enabled only in limit mode, and time areas stay editable unless the
        // day is blocked.
        val enable = binding.modeLimit.isChecked
        binding.minuteSeekBar.isEnabled = enable
        binding.hourSeekBar.isEnabled = enable
        binding.manageBlockedTimes.isEnabled = !binding.modeBlock.isChecked
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TimePickerFragmentBinding.inflate(inflater, container, false)
        // The controls are seeded from the stored day only on first creation, not when restoring
        // from saved state.
        if (savedInstanceState == null) {
            val dayConfiguration = timeConfiguration.value!!.days[day]
            val maxTime = dayConfiguration.maxTime
            if (maxTime > 0) {
                binding.modeLimit.isChecked = true
                // Example: 5,400,000 ms gives 90 min, so the hour bar is set to 1 and the minute
                // bar to 30.
                val minutes = maxTime / 60000
                binding.minuteSeekBar.progress = minutes % 60
                binding.hourSeekBar.progress = minutes / 60
            } else {
                // Days that are not limited start the bars at 0 h 30 min, so switching to limit
                // mode has a starting value.
                binding.hourSeekBar.progress = 0
                binding.minuteSeekBar.progress = 30
                if (maxTime == 0)
                    binding.modeBlock.isChecked = true
                else if (maxTime < 0)
                    binding.modeAllow.isChecked = true
            }
        }
        // Labels and enabled states are refreshed here because the change listeners are attached
        // only further down.
        updateMinutesLabel()
        updateHoursLabel()
        updateControlStates()
        // The bars cover 0–59 minutes and 0–23 hours.
        binding.minuteSeekBar.max = 59
        binding.hourSeekBar.max = 23
        // The button text depends on whether the time areas list allowed times or blocked times.
        binding.manageBlockedTimes.setText(if (timeConfiguration.value!!.specifyAllowedTimes) R.string.allow_all_but else R.string.block_all_but)
        binding.hourSeekBar.setOnSeekBarChangeListener { _, _, _ -> updateHoursLabel() }
        binding.minuteSeekBar.setOnSeekBarChangeListener { _, _, _ -> updateMinutesLabel() }
        binding.radioGroup.setOnCheckedChangeListener { _, _ -> updateControlStates() }

        binding.manageBlockedTimes.setOnClickListener{showBlockedTimes()}
        binding.ok.setOnClickListener{applyAndClose()}
        return binding.root
    }

    override fun onTimeAreasChanged(timeAreas: List<TimeArea>) {
        var tc = timeConfiguration.value!!
        val days = tc.days.toMutableList()
        // Only this day's time areas change here. Its max time is rebuilt from the controls when
        // OK is pressed.
        days[day] = days[day].copy(blockedTimes = timeAreas)
        tc = tc.copy(days = days.toList())

        // Once assigned, the new areas are part of the saved state and of what applyAndClose
        // keeps.
        timeConfiguration.value = tc
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "TimePickerFragment")
    }

    interface TimeConfigurationListener {
        fun onTimeConfigurationChanged(timeConfiguration: TimeConfiguration)
    }

    companion object {

        /**
         * Stores the two arguments that onCreate and day read. day indexes TimeConfiguration.days.
         */
        fun newInstance(day: Int, timeConfiguration: TimeConfiguration): TimePickerFragment {
            val tpf = TimePickerFragment()
            val args = Bundle()
            args.putParcelable("time configuration", timeConfiguration)
            args.putInt("day", day)
            tpf.arguments = args
            return tpf
        }
    }
}
