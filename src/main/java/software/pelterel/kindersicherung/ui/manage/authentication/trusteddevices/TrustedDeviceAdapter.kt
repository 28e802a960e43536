/*
 * Shows one header row followed by one row per LearnCode, so each device's list index is its
 * adapter position minus one. Assigning data refreshes every row through the DataObserver
 * delegate. A long press on a device row passes that index to the listener, and the listener's
 * result decides whether the click is consumed.
 */
package software.pelterel.kindersicherung.ui.manage.authentication.trusteddevices

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.barcode.LearnCode

class TrustedDeviceAdapter : RecyclerView.Adapter<TrustedDeviceViewHolder>() {

    var listener: OnRemoveListener? = null

    /**
     * Each assignment, including null, triggers notifyDataSetChanged. With null data, only the
     * header row is shown.
     */
    var data: List<LearnCode>? by DataObserver()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrustedDeviceViewHolder {
        // getItemViewType returns 1 only for position 0, so the header layout is inflated for that
        // row alone.
        val resId = if (viewType == 1) {
            R.layout.manage_authentication_trusteddevices_list_item_header
        } else {
            R.layout.manage_authentication_trusteddevices_list_item
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(resId, parent, false)
        return TrustedDeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrustedDeviceViewHolder, position: Int) {
        // Position 0 is the header row, devices start at position 1
        if (position < 1) {
            return
        }
        val device = data!![position - 1]

        // The tag holds the index into data, for example position 3 gives tag 2.
        holder.itemView.tag = position - 1
        holder.titleView!!.text = device.title
        // With no listener set, the handler returns false and the long click is not consumed.
        holder.itemView.setOnLongClickListener { v ->
            listener?.onRemoveRequested(position - 1) ?: false
        }
    }

    override fun getItemCount(): Int {
        // For example, three devices give four rows and null data gives one.
        return 1 + (data?.size ?: 0)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 1 else 0
    }

    interface OnRemoveListener {
        fun onRemoveRequested(position: Int): Boolean
    }

    /**
     * Starts as null, and afterChange runs after every assignment to data.
     */
    private inner class DataObserver : ObservableProperty<List<LearnCode>?>(null) {
        protected override fun afterChange(
            property: KProperty<*>,
            oldValue: List<LearnCode>?,
            newValue: List<LearnCode>?
        ) {
            notifyDataSetChanged()
        }
    }
}
