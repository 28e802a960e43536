/*
 * Keeps a row's TimeViewBinding so DayAdapter can rebind the row's views.
 */
package software.pelterel.kindersicherung.ui.manage.schedule

import androidx.recyclerview.widget.RecyclerView

import software.pelterel.kindersicherung.binding.TimeViewBinding

class DayViewHolder(val binding: TimeViewBinding) : RecyclerView.ViewHolder(binding.root)
