/*
 * Shows in one dialog the manager's mode, version code, enabled state and time zone id, with the
 * manager taken from ManagerFragment.
 */
package software.pelterel.kindersicherung.ui.manage

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerFragment

/**
 * The hidden menu of the category page: what the device's manager reports about itself.
 */
class DebugMenuDialogFragment : ManagerFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.debug_menu)
            .setMessage("mode: ${manager.mode}\nversion: ${manager.versionCode}\nenabled: ${manager.isEnabled}\n" +
                    "time zone: ${manager.timeZone.id}")
            .setPositiveButton(R.string.action_ok, null)
            .create()

    /**
     * Shown under a fixed tag, so the fragment manager can find the dialog by that name.
     */
    fun showDebugMenu(fragmentManager: FragmentManager) = show(fragmentManager, "DebugMenuDialogFragment")
}
