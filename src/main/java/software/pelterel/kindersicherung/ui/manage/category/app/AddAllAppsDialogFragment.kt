/*
 * Asks for confirmation before every listed app is added to one category, and on the positive
 * button hands that category name to the parent fragment and the hosting activity if they
 * implement OnAllAppsConfirmedListener. The category travels in the fragment arguments, which only
 * newInstance fills, so the dialog must be created through newInstance before showDialog is
 * called.
 */
package software.pelterel.kindersicherung.ui.manage.category.app

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R

class AddAllAppsDialogFragment : DialogFragment() {

    /**
     * Read lazily from the arguments; the !! throws if the fragment was built without newInstance.
     */
    val category by lazy {
        arguments!!.getString(ARG_CATEGORY)
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, "AddAllAppsDialogFragment")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!, theme)

        builder.setTitle(R.string.title_dialog_add_all_apps)
        builder.setMessage(getString(R.string.msg_dialog_add_all_apps, category))

        builder.setNegativeButton(R.string.msg_negative, null)
        // Parent fragment and activity are checked separately, so if both implement the listener,
        // both are called with the same category.
        builder.setPositiveButton(R.string.msg_positive) { _, _ ->
            val listener = parentFragment

            if (listener is OnAllAppsConfirmedListener)
                listener.onAllAppsConfirmed(category)

            val activity = activity

            if (activity is OnAllAppsConfirmedListener)
                activity.onAllAppsConfirmed(category)
        }

        val dialog = builder.create()

        return dialog
    }

    interface OnAllAppsConfirmedListener {
        fun onAllAppsConfirmed(category: String?)
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        fun newInstance(category: String): AddAllAppsDialogFragment {
            val fragment = AddAllAppsDialogFragment()

            val args = Bundle()
            args.putString(ARG_CATEGORY, category)

            fragment.arguments = args

            return fragment
        }
    }
}
