/*
 * Holds a row's TextView, looked up by the platform id text1; it stays null if the layout lacks
 * it.
 */
package software.pelterel.kindersicherung.ui.manage.authentication.trusteddevices

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TrustedDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val titleView: TextView?

    init {
        titleView = view.findViewById(android.R.id.text1)
    }
}
