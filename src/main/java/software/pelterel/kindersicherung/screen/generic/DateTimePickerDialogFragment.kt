/*
 * Shows a dialog with a time picker, a date picker or both, set up by a parcelable Config kept in
 * the fragment arguments. newInstance stores the config, showFor can add a target fragment and
 * request code, and show adds the dialog. On OK, the values of the enabled pickers are read and
 * passed to the target fragment and to the host context, whichever implement the listener. Then
 * the dialog closes.
 */
package software.pelterel.kindersicherung.screen.generic

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.android.parcel.Parcelize
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.model.Date
import software.pelterel.kindersicherung.model.Time

/**
 * A dialog fragment that presents the user with a date picker, a time picker or both.
 */
class DateTimePickerDialogFragment : DialogFragment() {

	/**
	 * Implemented by the target fragment or the host context. date or time is null when its picker
	 * is disabled.
	 */
	interface OnDateTimeSetListener {

		fun onDateTimeSet(requestCode: Int, date: Date? ,time: Time?)
	}

	/**
	 * Stored in the arguments so the setup survives recreation. A start value is used only when
	 * its picker flag is set.
	 */
	@SuppressLint("ParcelCreator")
	@Parcelize
	data class Config(
			val title: String? = null,
			val text: String? = null,
			val startTime: Time? = null,
			val startDate: Date? = null,
			val timePicker: Boolean = false,
			val datePicker: Boolean = false): Parcelable

	companion object Factory {

		/**
		 * Creates a new instance.
		 *
		 * @param config The configuration of this dialog.
		 */
		fun newInstance(config: Config): DateTimePickerDialogFragment {
			val fragment = DateTimePickerDialogFragment()
			val arguments = Bundle()
			arguments.putParcelable("config", config)
			fragment.arguments = arguments
			return fragment
		}
	}

	/**
	 * Throws if the fragment was not built through newInstance, because the arguments are then
	 * missing.
	 */
	val config: Config by lazy { arguments!!.getParcelable<Parcelable>("config") as Config }

	override fun onCreateDialog(bundle: Bundle?): Dialog {
		val dialog = super.onCreateDialog(bundle)
		dialog.setTitle(config.title)
		// A null or empty title removes the title area instead of leaving a blank one.
		if (config.title.isNullOrEmpty()) {
			with(dialog) {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
			}
		}
		return dialog
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
		inflater.inflate(R.layout.fragment_date_time_picker, container, false)

	@Suppress("DEPRECATION")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Initial values are applied only on first creation; after recreation the pickers keep the
		// user's restored selection. Which pickers show, and their clock format, are set each time.
		if (savedInstanceState == null) {
			val startTime = config.startTime
			val startDate = config.startDate
			if (config.timePicker && startTime != null) {
				// From API 23 the hour and minute setters replace the deprecated currentHour and
				// currentMinute properties.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time)
						.setHour(startTime.hour)
					requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time)
						.setMinute(startTime.minute)
				} else {
					requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time)
						.currentHour = startTime.hour
					requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time)
						.currentMinute = startTime.minute
				}
			}
			if (config.datePicker && startDate != null) {
				// DatePicker months are zero-based, so startDate.month must be too. No change
				// listener is needed because values are read on OK.
				requireView().findViewById<DatePicker>(R.id.fragment_date_time_picker_date)
					.init(startDate.year, startDate.month, startDate.dayOfMonth, null)
			}
		}
		requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time)
			.visibility = if (config.timePicker) VISIBLE else GONE
		requireView().findViewById<DatePicker>(R.id.fragment_date_time_picker_date)
			.visibility = if (config.datePicker) VISIBLE else GONE
		// The clock format follows the device's 24-hour setting.
		requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time)
			.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context))

		// Null or empty text hides the label, so the layout shows no gap.
		if (config.text == null || config.text!!.isEmpty()) {
			requireView().findViewById<TextView>(R.id.fragment_date_time_picker_text)
				.visibility = GONE
		} else {
			requireView().findViewById<TextView>(R.id.fragment_date_time_picker_text)
				.visibility = VISIBLE
			requireView().findViewById<TextView>(R.id.fragment_date_time_picker_text)
				.text = config.text
		}

		requireView().findViewById<Button>(R.id.fragment_date_time_picker_ok)
			.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View) {
					// Both listeners are called if both implement the interface. Without showFor,
					// the request code is the default 0.
					val target = targetFragment
					if (target != null && target is OnDateTimeSetListener) {
						target.onDateTimeSet(targetRequestCode, readDate(), readTime())
					}
					val context = context
					if (context != null && context is OnDateTimeSetListener) {
						context.onDateTimeSet(targetRequestCode, readDate(), readTime())
					}
					// Dismissed only after both listeners have read the pickers, while the view
					// still exists.
					dismiss()
				}
			})
	}

	/**
	 * Returns null when the time picker is disabled, even though the hidden picker still holds a
	 * value.
	 */
	private fun readTime(): Time? {
		var result: Time? = null
		if (config.timePicker) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				val hour = requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time)
					.hour
				val minute =
					requireView().findViewById<TimePicker>(R.id.fragment_date_time_picker_time)
						.minute
				result = Time(hour, minute)
			} else {
				@Suppress("DEPRECATION")
				val hour = requireView()
					.findViewById<TimePicker>(R.id.fragment_date_time_picker_time).currentHour
				@Suppress("DEPRECATION")
				val minute = requireView()
					.findViewById<TimePicker>(R.id.fragment_date_time_picker_time).currentMinute
				result = Time(hour, minute)
			}
		}
		return result
	}

	/**
	 * Returns null unless the date picker is enabled. The month is read zero-based, as DatePicker
	 * gives it.
	 */
	private fun readDate(): Date? {
		var result: Date? = null
		if (config.datePicker) {
			val year = requireView().findViewById<DatePicker>(R.id.fragment_date_time_picker_date)
				.year
			val month = requireView().findViewById<DatePicker>(R.id.fragment_date_time_picker_date)
				.month
			val day = requireView().findViewById<DatePicker>(R.id.fragment_date_time_picker_date)
				.dayOfMonth
			result = Date(year, month, day)
		}
		return result
	}

	fun show(fragmentManager: FragmentManager) {
		// A fixed tag means every instance is added under the same name.
		show(fragmentManager, "DateTimePickerDialogFragment")
	}

	/**
	 * Must be called before show. It returns this for chaining, e.g.
	 * newInstance(config).showFor(this, 1).show(fragmentManager).
	 */
	fun showFor(fragment: Fragment, requestCode: Int): DateTimePickerDialogFragment {
		setTargetFragment(fragment, requestCode)
		return this
	}
}
