/*
 * A two-page bottom sheet for copying one day's settings to other days. Page 0 lists the day names
 * as single-choice rows; tapping one stores its index in selectedStartDayIndex, refreshes the
 * checkboxes and flips to page 1. Page 1 shows seven day checkboxes; the action button sends the
 * start index and the checked indices to the target CategoryFragment and closes the sheet. The
 * start index is saved under "ssd" and restored in onCreate, which runs before onCreateView, so a
 * recreated dialog reopens on page 1.
 */
package software.pelterel.kindersicherung.ui.manage.category.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.binding.SettingsFlipperBinding
import software.pelterel.kindersicherung.fragment.showSafe
import software.pelterel.kindersicherung.ui.manage.category.detail.CategoryFragment

class CopyBlockedTimeAreasDialog: BottomSheetDialogFragment() {
    /**
     * Read on first access; throws if the dialog was built without arguments rather than through
     * newInstance.
     */
    private val category: String? by lazy {arguments!!.getString("category")}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val binding = SettingsFlipperBinding.inflate(inflater, container, false)

        val dayNames = resources.getStringArray(R.array.elements)

        val dayCheckboxes = listOf(
            binding.toMonday,
            binding.toTuesday,
            binding.toWednesday,
            binding.toThursday,
            binding.toFriday,
            binding.toSaturday,
            binding.toSunday
        )

        // Re-enables every box first so that an earlier start day becomes selectable again. The
        // start day is then disabled and unchecked so it can never be its own copy target. Because
        // the same index addresses dayNames and dayCheckboxes, dayNames must hold at most seven
        // entries, matching the checkbox order.
        fun updateCheckboxes() {
            for (day in dayCheckboxes)
                day.isEnabled = true
            if (selectedStartDayIndex != -1) {
                dayCheckboxes[selectedStartDayIndex].isEnabled = false
                dayCheckboxes[selectedStartDayIndex].isChecked = false
                binding.setTitle(dayNames[selectedStartDayIndex])
            }
        }

        for ((i, day) in dayNames.withIndex()) {
            val checkedTextView = LayoutInflater.from(activity!!)
                .inflate(android.R.layout.simple_list_item_single_choice, binding.container, false) as CheckedTextView
            checkedTextView.text = day
            checkedTextView.setOnClickListener {
                selectedStartDayIndex = i
                updateCheckboxes()
                binding.flipper.displayedChild = 1
            }
            binding.container.addView(checkedTextView)
        }
        // Covers a start index restored from saved state before any row is tapped.
        updateCheckboxes()

        // Unchecked boxes map to -1 and are dropped; with only the first and third boxes checked,
        // [0,-1,2,-1,-1,-1,-1] becomes [0,2].
        binding.actionButton.setOnClickListener {
            (targetFragment as CategoryFragment).updateDays(
                selectedStartDayIndex,
                dayCheckboxes.mapIndexed{index, day -> if (day.isChecked) index else -1}.filter{ it != -1 }
            )
            dismiss()
        }

        // Reopens the checkbox page when a start day is already known, as after recreation.
        if (selectedStartDayIndex != -1)
            binding.flipper.displayedChild = 1

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null)
            selectedStartDayIndex = savedInstanceState.getInt("ssd")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("ssd", selectedStartDayIndex)
    }

    /**
     * -1 means no start day has been chosen yet.
     */
    var selectedStartDayIndex = -1

    /**
     * Shows this dialog with the given fragment manager.
     */
    fun showDialog(fragmentManager: FragmentManager)
            = showSafe(fragmentManager, "cbtadf")

    companion object CopyDialogFactory {
        fun newInstance(category: String): CopyBlockedTimeAreasDialog {
            val f = CopyBlockedTimeAreasDialog()
            val bundle = Bundle()
            bundle.putString("category", category)
            f.arguments = bundle
            return f
        }
    }
}
