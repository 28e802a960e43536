/*
 * A dialog that asks for a new category name. onCreateDialog builds an alert dialog around a text
 * field and stores that field in nameInput. Both the positive button and the keyboard's Go action
 * call submitName, which therefore needs onCreateDialog to have run first. submitName adds the
 * category through the manager only while it is active, notifies any listening parent fragment and
 * activity, and closes the dialog.
 */
package software.pelterel.kindersicherung.ui.manage.category.create

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.manage.EditDisabledDialogFragment
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerFragment

class CreateCategoryDialog: ManagerFragment() {

    /**
     * Null until onCreateDialog inflates the layout.
     */
    private var nameInput: EditText? = null

    fun showCreateDialog(fm: FragmentManager) = show(fm, "CreateCategoryDialogFragment")

    interface OnNameEnteredListener {
        fun onNameEntered(name: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.text_input, null)
        nameInput = view.findViewById<View>(R.id.fragment_create_category_edit) as EditText
        // Only IME_ACTION_GO is consumed; returning false leaves every other action to the field's
        // default handling.
        nameInput!!.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    submitName()
                    true
                }
                else -> {
                    false
                }
            }
        }
        // Uses the fragment's own theme for the alert dialog.
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(
                    activity!!,
                    theme)
        alertDialogBuilder.setTitle(R.string.create_category)
        alertDialogBuilder.setView(view)
        alertDialogBuilder.setPositiveButton(R.string.done, DialogInterface.OnClickListener {_, _ -> submitName()})
        // A null listener means Cancel just closes the dialog without submitting.
        alertDialogBuilder.setNegativeButton(R.string.cancel, null)

        return alertDialogBuilder.create()
    }

    /**
     * Only when editing is allowed and the manager accepts the new category is its name handed
     * on, to the parent fragment and to the activity, whichever of them listens. Both are told if
     * both implement the listener.
     */
    fun submitName() {
        if (manager.isActive) {
            val name = nameInput!!.text.toString()
            // When addCategory returns false, no listener is told, but the dialog still closes
            // below.
            if (manager.addCategory(name)) {
                val cf = targetFragment
                if (cf is OnNameEnteredListener)
                    cf.onNameEntered(name)
                val activity = activity
                if (activity is OnNameEnteredListener)
                    activity.onNameEntered(name)
            }
        } else {
            EditDisabledDialogFragment.showIfNotShown(this)
        }
        // Runs in every branch, so the dialog closes whether the name was accepted, rejected or
        // editing was disabled.
        dismiss()
    }

    companion object CreateCategoryDialogFactory
}
