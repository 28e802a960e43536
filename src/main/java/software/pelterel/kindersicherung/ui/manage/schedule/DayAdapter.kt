/*
 * Shows one row per weekday for the current TimeConfiguration. Each row is filled by DayBinder
 * through the TimeViewBinding that DayViewHolder holds. A tap on a row reports its day index and
 * the configuration to the listener. Setting a configuration rebinds all rows, and the list stays
 * empty while none is set.
 */
package software.pelterel.kindersicherung.ui.manage.schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import software.pelterel.kindersicherung.binding.TimeViewBinding
import software.pelterel.kindersicherung.schedule.TimeConfiguration

class DayAdapter() : RecyclerView.Adapter<DayViewHolder>() {

    /**
     * onBindViewHolder reads this with !!, which holds because getItemCount returns 0 while it is
     * null.
     */
    var timeConfiguration: TimeConfiguration? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onDayClickListener: OnDayClickListener? = null

    private val onClickListener: View.OnClickListener

    init {
        onClickListener = View.OnClickListener { v ->
            if (onDayClickListener != null) {
                val day = v.tag as Int
                onDayClickListener!!.onDayClick(day, timeConfiguration!!)
            }
        }
        // getItemId returns the position, so each weekday row keeps a stable id across full
        // refreshes.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = TimeViewBinding.inflate(inflater, parent, false)
        return DayViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val tc =   timeConfiguration!!
        // The position is also the day index (0..6) into tc.days.
        DayBinder.bind(holder.binding, position, tc.days[position], tc.specifyAllowedTimes)
        // The lambda captures the position when the row is bound, but it reads the configuration
        // only when tapped, so the tap reports the latest value.
        holder.binding.root.setOnClickListener{ onDayClickListener?.onDayClick(position, timeConfiguration!!) }
    }

    // one row per day of the week
    override fun getItemCount() = if (timeConfiguration == null) 0 else 7

    override fun getItemId(position: Int) = position.toLong()

    interface OnDayClickListener {
        fun onDayClick(day: Int, timeConfiguration: TimeConfiguration)
    }
}
