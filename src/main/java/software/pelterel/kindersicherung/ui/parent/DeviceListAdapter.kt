package software.pelterel.kindersicherung.ui.parent

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import software.pelterel.kindersicherung.binding.DetailCardBinding
import software.pelterel.kindersicherung.device.ChildDevice
import software.pelterel.kindersicherung.ui.manage.category.common.BindingViewHolder

/**
 * The parent's child devices, one card each: the device's name and when it last reported.
 */
class DeviceListAdapter : RecyclerView.Adapter<BindingViewHolder>() {
    private var items: List<ChildDevice> = emptyList()
    private var listener: OnDeviceClickListener? = null

    interface OnDeviceClickListener {
        fun onDeviceClick(deviceId: String)
        fun onDeviceLongClick(deviceId: String): Boolean
    }

    /**
     * Every row is rebound on each call; no difference with the old list is worked out.
     */
    fun setItems(items: List<ChildDevice>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setListener(listener: OnDeviceClickListener?) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : BindingViewHolder(DetailCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)) {}

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val device = items[position]
        val binding = holder.binding as DetailCardBinding
        binding.setTitle(device.childDeviceStatus.name)
        // A lastChange of 0 or less means no report yet, and the detail is left null instead of a
        // span counted from the epoch.
        binding.setDetail(if (device.lastChange > 0) DateUtils.getRelativeTimeSpanString(device.lastChange).toString() else null)
        binding.root.setOnClickListener { listener?.onDeviceClick(device.deviceId) }
        // Without a listener a long click is not consumed.
        binding.root.setOnLongClickListener { listener?.onDeviceLongClick(device.deviceId) ?: false }
        binding.executePendingBindings()
    }
}
