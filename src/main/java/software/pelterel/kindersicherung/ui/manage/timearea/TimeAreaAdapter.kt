/*
 * Shows a list of TimeArea rows in a RecyclerView and forwards row clicks to an outside listener.
 * Assigning `data` redraws the whole list. Each row gets fresh click handlers tied to its
 * position, then TimeAreaFormatter fills in its text.
 */
package software.pelterel.kindersicherung.ui.manage.timearea

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import software.pelterel.kindersicherung.binding.ItemCardBinding
import software.pelterel.kindersicherung.schedule.TimeArea

class TimeAreaAdapter :
  RecyclerView.Adapter<TimeAreaViewHolder>() {

  /**
   * Receives start, end and long clicks by row position. While it is null, taps do nothing and
   * long clicks report unhandled.
   */
  var listener: ItemListener? = null

  /**
   * Every assignment, even one with an equal list, calls notifyDataSetChanged, so callers replace
   * the list instead of mutating it.
   */
  var data: List<TimeArea> by Delegates.observable(listOf<TimeArea>()) { _, _, _ ->
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int = data.size

  override fun onBindViewHolder(holder: TimeAreaViewHolder, position: Int) {
    val appGroup = data[position]
    holder.binding.setListener(object : TimeAreaRowListener {
      override fun onStartClick() {
        // The position is the one captured at bind time, which is also the index the listener uses
        // into its own list.
        listener?.onStartTimeClick(position)
      }

      override fun onEndClick() {
        listener?.onEndTimeClick(position)
      }
    })
    holder.binding.root.setOnLongClickListener {
      // Returns false with no listener, so the long click is not consumed.
      listener?.onItemLongClick(position) ?: false
    }
    TimeAreaFormatter.bind(holder.binding, appGroup)
    // Applies the binding now, so a recycled row never shows the previous item's times.
    holder.binding.executePendingBindings()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    TimeAreaViewHolder(
      ItemCardBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      )
    )

  interface ItemListener {
    fun onItemLongClick(position: Int): Boolean
    fun onEndTimeClick(position: Int)
    fun onStartTimeClick(position: Int)
  }
}
