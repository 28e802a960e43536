/*
 * Holds a row's inflated binding so the adapter can reach its fields when binding.
 */
package software.pelterel.kindersicherung.ui.manage.timearea

import androidx.recyclerview.widget.RecyclerView
import software.pelterel.kindersicherung.binding.ItemCardBinding

class TimeAreaViewHolder(val binding: ItemCardBinding) : RecyclerView.ViewHolder(binding.root)
