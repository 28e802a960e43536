/*
 * Shows a static notice with one OK button that only closes it. BlockTemporarilyDialog opens it
 * when a new block is chosen while disabledUntil is still after the remote current time, and the
 * timed block is saved anyway.
 */
package software.pelterel.kindersicherung.ui.manage.blocking

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R

class BlockTemporarilyWarningDialog : DialogFragment() {

    fun showIn(fragmentManager: FragmentManager) {
        // Always uses the same fixed tag from the companion object.
        show(fragmentManager, Companion.tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return AlertDialog.Builder(requireContext(), theme)
            .setTitle(R.string.settings_temporarily_block_dialogtitle)
            .setMessage(R.string.settings_temporarily_update_limit)
            .setPositiveButton(R.string.button_ok, null)
            .create()
    }

    companion object {
        private var tag: String = "BlockTemporarilyTemporarilyDisableWarningDialog"
    }
}
