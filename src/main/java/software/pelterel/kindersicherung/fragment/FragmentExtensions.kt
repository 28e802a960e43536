package software.pelterel.kindersicherung.fragment

import androidx.fragment.app.c_2
import androidx.fragment.app.i_2

/**
 * When the check fails, the dialog is silently not shown and no error is raised.
 */
fun c_2.showSafe(fragmentManager: i_2, tag: String) {
    // only show when the fragment manager is in a state that allows it
    if (!fragmentManager.d()) {
        this.a(fragmentManager, tag)
    }
}
