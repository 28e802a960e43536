/*
 * Placeholder screen for when no categories exist: it inflates its layout, sets the toolbar title,
 * attaches toolbar navigation, and forwards its button click to the host activity. The host must
 * implement Listener, since the click casts the activity to it and fails otherwise or when the
 * fragment is detached.
 */
package software.pelterel.kindersicherung.ui.manage.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.screen.navigation.ToolbarNavigator
import software.pelterel.kindersicherung.ui.view.Toolbar

class NoCategoriesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_list_no_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.settings_block_create_category_title)
        ToolbarNavigator.attachToFragment(view.findViewById<Toolbar>(R.id.toolbar), this)

        view.findViewById<Button>(R.id.fragment_no_categories_button).setOnClickListener {
            (activity as Listener).onAddCategoryRequested()
        }
    }

    /**
     * Implemented by the hosting activity to open category creation.
     */
    interface Listener {
        fun onAddCategoryRequested()
    }
}
