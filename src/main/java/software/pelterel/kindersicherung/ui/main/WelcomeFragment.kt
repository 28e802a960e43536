/*
 * Shows the start screen where the user picks the child or the parent path, together with a notice
 * text, an about menu and a card for removing an extension. The child card is visible only when
 * restrictions are not locked and the device has a front or back camera. Clicking it leads to the
 * child welcome or to authentication, depending on multi-user support. The extension card's
 * visibility follows AppSettings and is recomputed in onViewCreated and on every onResume.
 * AppBootstrap runs only when the view is created without saved state.
 */
package software.pelterel.kindersicherung.ui.main

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import software.pelterel.kindersicherung.restriction.Restrictions
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.screen.AppBootstrap
import software.pelterel.kindersicherung.util.MultiUserSupport
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.about.AboutActivity
import software.pelterel.kindersicherung.ui.view.Toolbar

class WelcomeFragment : Fragment() {

    /**
     * Either a back camera or a front camera counts; the child card is hidden only when the device
     * has neither.
     */
    private fun isCameraAvailable(): Boolean =
        context!!.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
            context!!.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)

    /**
     * Both conditions must hold. A locked Restrictions instance hides the child option even on a
     * device with a camera.
     */
    private fun canShowChildOption(): Boolean =
        !Restrictions.getInstance().isLocked() && isCameraAvailable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    /**
     * With multi-user support enabled the child sees a welcome screen first; otherwise
     * authentication starts directly. The cast throws if the host is not MainActivity.
     */
    fun onChildClicked() {
        (activity as MainActivity).let {
            if (MultiUserSupport.isMultiUserEnabled()) {
                it.showChildWelcome()
            } else {
                it.startAuthenticationFlow()
            }
        }
    }

    fun onParentClicked() {
        (activity as MainActivity).showWelcomeFragment()
    }

    /**
     * Must only run while the view exists, because requireView throws otherwise. The card is
     * removed from layout with GONE rather than hidden with INVISIBLE, so it takes no space.
     */
    fun updateExtensionVisibility() {
        requireView().findViewById<CardView>(R.id.fragment_welcome_remove_extension).visibility =
            if (AppSettings.get(context!!).extension.isEnabled) View.VISIBLE
            else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null bundle means a first creation rather than a recreation from saved state, so the
        // bootstrap call is not repeated when the view is rebuilt with saved state.
        if (savedInstanceState == null) {
            AppBootstrap.onActivityCreated(activity!!, true)
        }

        // Display the notice text, which may contain links
        @Suppress("DEPRECATION")
        val fromHtml = Html.fromHtml(getString(R.string.fragment_welcome_notice))
        // LinkMovementMethod is what makes links in the parsed HTML respond to taps; setting only
        // the text would render them without action.
        requireView().findViewById<TextView>(R.id.fragment_welcome_notice).also {
            it.text = fromHtml
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        // Handle toolbar click events, i.e. for the "about" screen
        requireView().findViewById<Toolbar>(R.id.toolbar).also {
            it.setTitle(R.string.app_name)
            it.inflateMenu(R.menu.menu_fragment_welcome)
            it.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_fragment_welcome_about -> {
                        // FLAG_ACTIVITY_NEW_TASK starts AboutActivity in a new task instead of the
                        // current one. Returning true marks the menu item as handled.
                        startActivity(
                            Intent(context, AboutActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                        true
                    }
                    else -> false
                }
            }
        }

        // Remove extension button
        requireView().findViewById<CardView>(R.id.fragment_welcome_remove_extension).setOnClickListener {
            // This only changes the settings. The card's visibility is recomputed from them by
            // updateExtensionVisibility.
            AppSettings.get(context!!).extension.remove()
        }

        // Setup child/parent buttons
        requireView().findViewById<CardView>(R.id.fragment_welcome_child).visibility =
            if (canShowChildOption()) View.VISIBLE else View.GONE

        // Runs after the click listeners are set up and before the child and parent handlers are
        // attached, so the card reflects the stored extension state when the view first appears.
        updateExtensionVisibility()
        requireView().findViewById<CardView>(R.id.fragment_welcome_child).setOnClickListener {
            onChildClicked()
        }
        requireView().findViewById<CardView>(R.id.fragment_welcome_parent).setOnClickListener {
            onParentClicked()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the foreground, so a change to the extension state made while
        // the fragment was paused shows up here.
        updateExtensionVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
