/*
 * Tells the user that editing is not possible now, and shows the dialog at most once at a time
 * under a fixed tag. Both public entries lead to one private method that checks the tag first.
 */
package software.pelterel.kindersicherung.ui.manage

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.fragment.showSafe

/**
 * Tells the user that the rules of this device can't be edited now.
 */
class EditDisabledDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.edit_disabled_title)
            .setMessage(R.string.edit_disabled_text)
            .setPositiveButton(R.string.action_ok, null)
            .create()

    companion object {
        private const val TAG = "EditDisabledDialogFragment"

        // Uses the fragment's own fragment manager, which is null once the fragment is detached,
        // and then the call throws.
        fun showIfNotShown(fragment: Fragment): Unit = showIfNotShown(fragment.fragmentManager!!)

        fun showIfNotShown(activity: FragmentActivity): Unit = showIfNotShown(activity.supportFragmentManager)

        private fun showIfNotShown(fragmentManager: FragmentManager) {
            // A dialog still showing under this tag is left alone, so repeated refusals don't
            // stack copies.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                EditDisabledDialogFragment().showSafe(fragmentManager, TAG)
            }
        }
    }
}
