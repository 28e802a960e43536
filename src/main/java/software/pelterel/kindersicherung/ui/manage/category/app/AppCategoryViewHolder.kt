/*
 * RecyclerView holder that keeps the row binding for AppCategoryViewBinder to fill.
 */
package software.pelterel.kindersicherung.ui.manage.category.app

import androidx.recyclerview.widget.RecyclerView
import software.pelterel.kindersicherung.binding.ImageRowBinding

class AppCategoryViewHolder(
    val binding: ImageRowBinding
) : RecyclerView.ViewHolder(binding.root)
