package software.pelterel.kindersicherung.fragment

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * When the check fails, the dialog is silently not shown and no error is raised.
 */
fun DialogFragment.showSafe(fragmentManager: FragmentManager, tag: String) {
    // only show when the fragment manager is in a state that allows it
    if (!fragmentManager.isStateSaved) {
        this.show(fragmentManager, tag)
    }
}
