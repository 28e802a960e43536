/*
 * Shows a list of AppCategoryItem rows and reports the package name of a tapped row to
 * onAppClickListener. Assigning data replaces the whole list and redraws every row. Stable ids
 * derived from each package name let RecyclerView match rows across such refreshes.
 */
package software.pelterel.kindersicherung.ui.manage.category.app

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import software.pelterel.kindersicherung.binding.ImageRowBinding
import software.pelterel.kindersicherung.exemptions.AppCategoryItem

class AppListAdapter : RecyclerView.Adapter<AppCategoryViewHolder>() {
    init {
        setHasStableIds(true)
    }

    var data : List<AppCategoryItem> by Delegates.observable(emptyList()) { _, _, _ ->
        notifyDataSetChanged()
    }

    var onAppClickListener : OnAppClickListener? = null

    /**
     * The id comes from the package name's hashCode, so an app keeps the same id when the list is
     * reordered or filtered.
     */
    override fun getItemId(position: Int) = data[position].packageName.hashCode().toLong()

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(
        container: ViewGroup,
        viewType: Int
    ): AppCategoryViewHolder {
        val binding = ImageRowBinding.inflate(
            LayoutInflater.from(container.context), container, false
        )

        return AppCategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AppCategoryViewHolder, position: Int) {
        AppCategoryViewBinder.bind(data[position], holder.binding)

        holder.itemView.setOnClickListener {
            // The listener is read at click time, so a listener set after binding still receives
            // clicks, and with none set a tap does nothing.
            onAppClickListener?.onAppClick(data[position].packageName)
        }
    }

    interface OnAppClickListener {
        fun onAppClick(packageName: String)
    }
}
