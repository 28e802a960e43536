/*
 * Adapts a list of items to views. Assigning items redraws the whole list, and each item's hash
 * code is its stable id, so equal items share one id.
 */
package software.pelterel.kindersicherung.screen.base.adapter

import android.view.View

abstract class BaseItemAdapter<T, V : View> : BaseViewAdapter<V>() {

	init {
        setHasStableIds(true)
    }

	var items: List<T>? = null
		set(items) {
			field = items
			notifyDataSetChanged()
		}

	/**
	 * Throws when items is null; positions come from getItemCount, which is 0 then.
	 */
	fun getItem(position: Int) = items!![position]

	override fun bindView(view: V, position: Int) = bindItem(view, getItem(position), position)

	protected abstract fun bindItem(view: V, item: T, position: Int)

	override fun getItemCount() = items?.size ?: 0

	override fun getItemId(position: Int) = getItem(position)?.hashCode()?.toLong() ?: 0L
}
