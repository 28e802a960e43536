/*
 * Reduces RecyclerView's holder pattern to two hooks. Each holder only carries its view. Creation
 * and binding pass straight to createView and to bindView with that view and its position, so
 * subclasses never touch holders.
 */
package software.pelterel.kindersicherung.screen.base.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewAdapter<V : View> : RecyclerView.Adapter<BaseViewAdapter.ViewHolder<V>>() {

	class ViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
		ViewHolder(createView(parent, viewType))

	override fun onBindViewHolder(holder: ViewHolder<V>, position: Int) = bindView(holder.view, position)

	protected abstract fun createView(parent: ViewGroup, viewType: Int): V

	protected abstract fun bindView(view: V, position: Int)
}
