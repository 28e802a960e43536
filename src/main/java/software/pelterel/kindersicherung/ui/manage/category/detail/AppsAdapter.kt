/*
 * Shows one row per entry of packageNames, in that order, and looks up each row's data in apps by
 * package name. Assigning either property redraws the whole list. Item ids come from the package
 * name, and a long press on a row is passed to listener together with that package name.
 */
package software.pelterel.kindersicherung.ui.manage.category.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import software.pelterel.kindersicherung.binding.ImageRowBinding
import software.pelterel.kindersicherung.exemptions.AppCategoryItem
import software.pelterel.kindersicherung.ui.manage.category.app.AppCategoryViewBinder
import software.pelterel.kindersicherung.ui.manage.category.app.AppCategoryViewHolder

class AppsAdapter: RecyclerView.Adapter<AppCategoryViewHolder>() {
    /**
     * With no listener set, long presses are left unconsumed.
     */
    var listener: AppLongClickListener? = null

    /**
     * Need not hold every listed package; a missing entry reaches the binder as null.
     */
    var apps : Map<String, AppCategoryItem> by Delegates.observable(mapOf()) {_,_,_->
        notifyDataSetChanged()
    }

    /**
     * Contains all packageNames that have to be visible in the adapter, in the determined order.
     */
    var packageNames : List<String> by Delegates.observable(listOf()) {_,_,_->
        notifyDataSetChanged()
    }

    /**
     * Returning the hashcode of the packageName, so that this is stable.
     */
    override fun getItemId(i: Int) = packageNames[i].hashCode().toLong()

    override fun getItemCount() = packageNames.size

    /**
     * RecyclerView requires stable ids to be switched on before the adapter gets observers, so
     * this is done at construction.
     */
    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AppCategoryViewHolder {
        val binding = ImageRowBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
        return AppCategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AppCategoryViewHolder, i: Int) {
        val packageName = packageNames[i]
        val c = apps[packageName]
        AppCategoryViewBinder.bind(
                c,
                holder.binding)
        // A null listener or a false answer both yield false, so the press falls through to other
        // handling.
        holder.itemView.setOnLongClickListener {
            if (listener?.onAppLongClick(packageName) == true) true
            else false
        }
    }

    interface AppLongClickListener {
        fun onAppLongClick(packageName: String): Boolean
    }
}
