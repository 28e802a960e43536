package software.pelterel.kindersicherung.ui.manage

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerFragment
import java.util.TimeZone

/**
 * Chooses the time zone the device's rules are kept in.
 */
class TimeZoneDialogFragment : ManagerFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // ids.indexOf gives -1 when the stored zone's id is not among the available ones, and then
        // no item starts checked.
        val ids = TimeZone.getAvailableIDs()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.timezone)
            .setSingleChoiceItems(ids, ids.indexOf(manager.timeZone.id)) { _, which ->
                if (manager.setTimeZone(TimeZone.getTimeZone(ids[which]))) {
                    lockChild()
                } else {
                    EditDisabledDialogFragment.showIfNotShown(requireActivity())
                }
                // The dialog closes after one choice, whether the change was taken or refused.
                dismiss()
            }
            .setNegativeButton(R.string.button_cancel, null)
            .create()
    }

    fun show(fragmentManager: FragmentManager) = show(fragmentManager, "TimeZoneDialogFragment")
}
