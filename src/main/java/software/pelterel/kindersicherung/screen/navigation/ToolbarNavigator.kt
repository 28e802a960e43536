/*
 * Wires a toolbar's back icon to the host activity's NavigationHandler. A fragment resolves to its
 * activity. Activities that are no handler fall back to one that is never navigable, and attach
 * changes the toolbar only for a navigable handler. The result of onNavigateUp is ignored on
 * click.
 */
package software.pelterel.kindersicherung.screen.navigation

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import software.pelterel.kindersicherung.R

object ToolbarNavigator {

    fun handlerFor(activity: Activity?): NavigationHandler =
        if (activity != null && activity is NavigationHandler) activity else NO_HANDLER

	fun attach(toolbar: Toolbar?, handler: NavigationHandler?) {
		if (toolbar != null && handler != null && handler.isNavigable) {
			toolbar.setNavigationIcon(R.drawable.ic_action_previous_item)
			toolbar.setNavigationOnClickListener { handler.onNavigateUp() }
		}
	}

    fun attachToActivity(toolbar: Toolbar, activity: Activity?) =
        attach(toolbar, handlerFor(activity))

    fun attachToFragment(toolbar: Toolbar, fragment: Fragment?) =
        attachToActivity(toolbar, fragment?.activity)

    // Used for activities that do not handle navigation themselves
    private val NO_HANDLER = object : NavigationHandler {

        override val isNavigable = false

        override fun onNavigateUp() = false
    }
}
