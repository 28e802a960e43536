/*
 * Dialog for editing a list of TimeArea entries. The list lives in one LiveData, and every add,
 * remove or time change replaces it with a new list, which the observer pushes into the adapter.
 * Swiping or long-pressing removes a row, with a Snackbar to undo. The neutral button appends a
 * default entry. Tapping a time opens a picker whose request code encodes the row and which end
 * was picked, and onDateTimeSet decodes it. "Done" hands the final list to the target fragment if
 * it implements TimeAreasListener.
 */
package software.pelterel.kindersicherung.ui.manage.timearea

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.binding.RecyclerScreenBinding
import software.pelterel.kindersicherung.model.Date
import software.pelterel.kindersicherung.model.Time
import software.pelterel.kindersicherung.schedule.TimeArea
import software.pelterel.kindersicherung.screen.generic.DateTimePickerDialogFragment

class TimeAreaDialogFragment : DialogFragment(), DateTimePickerDialogFragment.OnDateTimeSetListener {

  lateinit var binding: RecyclerScreenBinding
  private val adapter = TimeAreaAdapter()
  private val timeAreas = MutableLiveData<List<TimeArea>>()

  /**
   * Chooses the wording of the title, buttons and Snackbar: allowed times when true, blocked times
   * when false.
   */
  private val specifyAllowedTimes by lazy { arguments!!.getBoolean(ARGS) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // State saved after a recreation wins over the list from newInstance, so edits survive
    // rotation.
    val areas = (
      savedInstanceState?.getParcelableArray(KEY_TIME_AREAS) ?: arguments!!.getParcelableArray(KEY_TIME_AREAS)
      )
    timeAreas.value = areas.toList() as List<TimeArea>

    // Every later assignment to timeAreas is mirrored into the adapter, which then redraws.
    timeAreas.observe(this) { adapter.data = timeAreas.value!! }

  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putParcelableArray(KEY_TIME_AREAS, timeAreas.value!!.toTypedArray())
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    binding = RecyclerScreenBinding.inflate(LayoutInflater.from(context!!))
    binding.recycler.layoutManager = LinearLayoutManager(activity)
    binding.recycler.adapter = adapter

    // No drag directions, only left or right swipes, and either one deletes the row.
    ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
      override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder) = false

      override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) =
        removeTimeArea(viewHolder.adapterPosition)
    }).attachToRecyclerView(binding.recycler)

    adapter.listener = object : TimeAreaAdapter.ItemListener {
      override fun onItemLongClick(position: Int): Boolean {
        removeTimeArea(position)
        return true
      }

      override fun onEndTimeClick(position: Int) = showTimePickerFor(position, true)

      override fun onStartTimeClick(position: Int) = showTimePickerFor(position, false)
    }

    val dialog = AlertDialog.Builder(context!!, theme).apply {
      setTitle(if (specifyAllowedTimes) R.string.timearea_enableDialog else R.string.timearea_blockDialog)
      setView(binding.root)
      setNeutralButton(if (specifyAllowedTimes) R.string.timearea_add_enable else R.string.timearea_add_block, null)
      setPositiveButton(R.string.generic_done, { _, _ ->
        (targetFragment as? TimeAreasListener)?.onTimeAreasChanged(timeAreas.value!!)
      })
    }.create()
    // The neutral button's handler is attached after the dialog is shown. This replaces the
    // builder's handler, so adding a row does not close the dialog.
    dialog.setOnShowListener {
      dialog.getButton(DialogInterface.BUTTON_NEUTRAL).apply {
        setOnClickListener {
          // The default entry has start minute 20*60+15 = 1215 and end minute 6*60+30 = 390.
          addTimeArea(TimeArea(20 * 60 + 15, 6 * 60 + 30))
        }
      }
    }
    return dialog
  }

  private fun removeTimeArea(position: Int) {
    val list = timeAreas.value!!.toMutableList()
    // A position outside the list throws here.
    val removed = list.removeAt(position)
    timeAreas.value = list

    // show Snackbar to add it back
    Snackbar.make(
      binding.coordinator,
      if (specifyAllowedTimes) R.string.timearea_removed_enable else R.string.timearea_removed_block,
      Snackbar.LENGTH_LONG
    ).setAction(R.string.generic_undo) { addTimeArea(removed) }.show()
  }

  private fun addTimeArea(timeArea: TimeArea) {
    timeAreas.value = (timeAreas.value!! + listOf(timeArea))
  }

  private fun showTimePickerFor(index: Int, end: Boolean) {
    val timeArea = timeAreas.value!![index]
    val (startMinute, endMinute) = timeArea
    // If the stored minute is rejected by fromMinuteOfDay, the picker opens at minute 0.
    val time = try {
      Time.fromMinuteOfDay(if (!end) startMinute else endMinute)
    } catch (e: Exception) {
      Time.fromMinuteOfDay(0)
    }

    // Packs the row and which end into one code: row 3, end gives 3*2+1 = 7, and row 3, start
    // gives 6.
    showTimePicker(time, index * 2 + (if (end) 1 else 0))
  }

  private fun showTimePicker(time: Time, requestCode: Int) {
    val fragment = DateTimePickerDialogFragment.newInstance(
      DateTimePickerDialogFragment.Config(
        startTime = time,
        timePicker = true
      )
    )
    fragment.setTargetFragment(this, requestCode)
    fragment.show(fragmentManager!!)
  }

  override fun onDateTimeSet(requestCode: Int, date: Date?, time: Time?) {
    val list = timeAreas.value!!.toMutableList()

    // Decodes the code from showTimePickerFor: 7 gives row 7/2 = 3, and 7%2 = 1 means the end
    // time.
    val index = requestCode / 2
    val end = requestCode % 2 == 1
    val timeArea = list[index]

    // A null time throws here, so the picker must return a time.
    val newTimeArea = if (end) {
      timeArea.copy(endMinute = time!!.minuteOfDay)
    } else {
      timeArea.copy(startMinute = time!!.minuteOfDay)
    }

    list[index] = newTimeArea
    timeAreas.value = list
  }

  fun showTimeAreas(fragmentManager: FragmentManager) {
    // Used as the fragment's tag.
    this.show(fragmentManager, "BlockedTimeAreaFragment")
  }


  interface TimeAreasListener {
    fun onTimeAreasChanged(timeAreas: List<TimeArea>)
  }

  companion object {

    private const val ARGS = "args"
    private const val KEY_TIME_AREAS = "timeAreas"

    fun newInstance(specifyAllowedTimes: Boolean, timeAreas: List<TimeArea>) =
      TimeAreaDialogFragment().apply {
        arguments = Bundle().apply {
          putBoolean(ARGS, specifyAllowedTimes)
          putParcelableArray(KEY_TIME_AREAS, timeAreas.toTypedArray())
        }
      }
  }
}
