package software.pelterel.kindersicherung.ui.manage.category.common

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * A ViewHolder that get's the item layout passed by the Adapter. You can access the binding
 * fields by casting it to the appropriate layout binding subclass.
 *
 * @property[binding] The databinding instance for the item layout
 */
abstract class BindingViewHolder (val binding: ViewDataBinding):
        RecyclerView.ViewHolder(binding.root)
