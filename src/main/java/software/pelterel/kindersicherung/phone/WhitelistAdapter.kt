/*
 * Shows each allowed contact as one clickable text row reading "name (number)" and forwards taps
 * and long presses to an optional listener. Each row view is built in createView and filled with a
 * contact's data in bindItem.
 */
package software.pelterel.kindersicherung.phone

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import software.pelterel.kindersicherung.model.store.room.entities.AllowedContactItem
import software.pelterel.kindersicherung.screen.base.adapter.BaseItemAdapter

class WhitelistAdapter : BaseItemAdapter<AllowedContactItem, TextView>() {

    var listener: OnEntryActionListener? = null

    override fun createView(parent: ViewGroup, viewType: Int): TextView {
        val textView = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView

        textView.isClickable = true

        // Ripple effect
        val typedValue = TypedValue()
        // Resolving the theme attribute gives a drawable resource id, which setBackgroundResource
        // then applies to the row.
        textView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        textView.setBackgroundResource(typedValue.resourceId)

        return textView
    }

    override fun bindItem(view: TextView, data: AllowedContactItem, position: Int) {
        view.text = "${data.displayName} (${data.phoneNumber})"
        view.setOnClickListener { listener?.onEntryClick(data.phoneNumber) }
        // With no listener the elvis gives false, so the long press is not consumed.
        view.setOnLongClickListener { listener?.onEntryLongClick(data.id) ?: false }
    }

    interface OnEntryActionListener {
        fun onEntryClick(phoneNumber: String)
        fun onEntryLongClick(id: Int): Boolean
    }
}
