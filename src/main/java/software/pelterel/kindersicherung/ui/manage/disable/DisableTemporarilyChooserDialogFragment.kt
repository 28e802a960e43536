/*
 * Offers preset durations from R.array.time_minutes_intervals plus a final custom entry, and turns
 * the selection into an absolute end time in milliseconds. A preset adds its minutes to the remote
 * clock's current time. The custom entry opens a date and time picker, whose result comes back
 * through onDateTimeSet. Both paths need a known remote time; otherwise a
 * ConfirmTimeDialogFragment is shown and this dialog stays open. A valid time goes to the target
 * fragment through TimeChosenListener, and then the dialog dismisses itself. The title resource
 * travels in the arguments set by newInstance.
 */
package software.pelterel.kindersicherung.ui.manage.disable

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeFormatter
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.model.Date
import software.pelterel.kindersicherung.model.Time
import software.pelterel.kindersicherung.dialog.ConfirmTimeDialogFragment
import software.pelterel.kindersicherung.screen.generic.DateTimePickerDialogFragment
import java.util.Calendar

/**
 * A dialog for choosing how long the app gets disabled temporarily.
 */
class DisableTemporarilyChooserDialogFragment : DialogFragment(),
    DateTimePickerDialogFragment.OnDateTimeSetListener {
    /** Interface definition for a callback to be invoked. */
    interface TimeChosenListener {
        /** Called when a selection was made. */
        fun onTimeChosen(millis: Long)
    }

    private val title: Int by lazy {
        // Requires the arguments set by newInstance.
        arguments!!.getInt(TITLE)
    }

    /** Instantiates the Alert dialog. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Provides options
        val ctx = context!!
        RemoteTime.getInstance(ctx).syncIfNotAccurate()
        val minutesIntervalList = resources.getIntArray(R.array.time_minutes_intervals)
        val items = ArrayList<String>()
        for (minutes in minutesIntervalList) {
            // The duration is computed as Int milliseconds: for example, 15 minutes gives 900,000.
            // The product stays exact only up to 35,791 minutes.
            items.add(TimeFormatter.getInstance(activity).formatDuration(minutes * 60 * 1000))
        }
        // The custom entry is always last, and the click handler checks for it with items.size -
        // 1.
        items.add(ctx.getString(R.string.unlock_time_chooser_options_custom))

        // Builds the list
        val listView = ListView(activity)
        listView.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, items)
        listView.dividerHeight = 0
        // Positions 0 to size - 2 map one-to-one onto minutesIntervalList, so a preset's index
        // also indexes the array. The custom check comes before the time check, so the picker
        // opens even without a remote time.
        listView.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            if (position == items.size - 1) {
                // Shows the datapicker, when custom is selected.
                DateTimePickerDialogFragment.newInstance(
                    DateTimePickerDialogFragment.Config(
                        text = getString(title), datePicker = true, timePicker = true
                    )
                ).showFor(this, 0).show(fragmentManager!!)
            }
            else if (!RemoteTime.getInstance(activity).hasTime()) {
                // Shows authentication.
                showAuthenticationDialog()
            }
            else {
                // Sets time and closes dialog
                notifyTimeListener(
                    RemoteTime.getInstance(activity).currentTime + minutesIntervalList[position] * 60 * 1000
                )
                dismiss()
            }
        }

        // Shows the dialog
        val builder = AlertDialog.Builder(ctx, theme)
        builder.setTitle(title)
        builder.setView(listView)
        return builder.create()
    }

    /**
     * Calendar.getInstance starts at the current moment, and set overrides only year through
     * minute, so seconds and milliseconds keep their current values.
     */
    override fun onDateTimeSet(requestCode: Int, date: Date?, time: Time?) {
        val calendar: Calendar = Calendar.getInstance()
        // Interprets the picked date and time in the app settings' time zone, not the device's.
        calendar.setTimeZone(AppSettings.getInstance(context!!).timeZone)
        calendar.set(
            date!!.year, date.month, date.dayOfMonth, time!!.hour, time.minute
        )
        val selectedTime = calendar.timeInMillis
        if (!RemoteTime.getInstance(activity).hasTime()) {
            // Opens authentication
            showAuthenticationDialog()
        }
        else {
            // Accepts zero or any time after the remote now. For example, a pick one minute in the
            // past shows the toast and keeps the dialog open for another choice.
            if (selectedTime == 0L || selectedTime > RemoteTime.getInstance(
                    activity
                ).currentTime
            ) {
                // Sets time and closes dialog
                notifyTimeListener(selectedTime)
                dismiss()
            }
            else {
                // Tells date already passed
                Toast.makeText(activity, R.string.date_passed_info, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /** Attaches a target fragment. */
    fun withTargetFragment(fragment: Fragment): DisableTemporarilyChooserDialogFragment {
        // The target is what notifyTimeListener later reports to.
        setTargetFragment(fragment, 0)
        return this
    }

    /** Shows the dialog. */
    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "DisableOrBlockTemporarilyChooserDialogFragment")
    }

    /** Shows the time confirmation dialog. */
    private fun showAuthenticationDialog() {
        // No target is attached here, so confirming or cancelling does not call back into this
        // chooser.
        val dlg = ConfirmTimeDialogFragment()
        dlg.show(fragmentManager!!)
    }

    /** Notifies time chosen listener. */
    private fun notifyTimeListener(millis: Long) {
        val fragment = targetFragment
        // With no target, or one that does not implement TimeChosenListener, the time is dropped
        // without notice while the callers still dismiss.
        if (fragment != null && fragment is TimeChosenListener) {
            fragment.onTimeChosen(millis)
        }
    }

    companion object {
        private const val TITLE = "title"

        /** Creates a new fragment instance. */
        fun newInstance(titleRes: Int): DisableTemporarilyChooserDialogFragment {
            val fragment = DisableTemporarilyChooserDialogFragment()
            val args =  Bundle()
            args.putInt(TITLE, titleRes)
            // Fragment arguments are kept when the fragment is recreated, so the title survives a
            // restore.
            fragment.setArguments(args)
            return fragment
        }
    }
}
