/*
 * Asks for a new name for one category and applies it through the manager. The text field is
 * filled with the current name only when the dialog is first built, so restored input is kept.
 * Both the OK button and the keyboard's Go action call submit. submit renames only while
 * manager.isActive is true and otherwise shows the edit-disabled notice. In both cases it closes
 * the dialog.
 */
package software.pelterel.kindersicherung.ui.manage.renamecategory

import android.app.Dialog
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

class RenameCategoryDialog : ManagerFragment() {
    private var categoryInput: EditText? = null
    /**
     * The old name, read from the arguments that create sets; the !! throws if the key is absent.
     */
    private val category by lazy { arguments!!.getString("category")!! }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout
                .dialog_rename_category, null)
        categoryInput = view.findViewById<View>(R.id.fragment_rename_category_edit) as EditText
        // After a restore, the field keeps the text the user had typed.
        if (savedInstanceState == null)
            categoryInput!!.setText(category)
        // Returning true for Go tells the keyboard that the action was handled; other actions
        // return false and get their default handling.
        categoryInput!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submit()
                return@setOnEditorActionListener true
            }
            false
        }
        val builder = AlertDialog.Builder(context!!, theme)
        builder.setTitle(R.string.title_rename_category)
        builder.setView(view)
        builder.setPositiveButton(R.string.action_ok) { dialogInterface, i ->
            submit()
        }
        builder.setNegativeButton(R.string.dialog_abort, null)
        return builder.create()
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "RenameCategoryDialogFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun submit() {
        if (manager.isActive) {
            val newName = categoryInput!!.text.toString()
            // The host activity is told about the change only when renameCategory reports success
            // and the activity implements RenameListener.
            if (manager.renameCategory(category!!, newName)) {
                if (activity is RenameListener) {
                    (activity as RenameListener).onRenamed(category, newName)
                }
            }
        } else {
            EditDisabledDialogFragment.showIfNotShown(this)
        }
        // The dialog closes after every submit, including a failed rename or the edit-disabled
        // case.
        dismiss()
    }

    companion object {
        fun create(category: String): RenameCategoryDialog {
            val f = RenameCategoryDialog()
            val arguments = Bundle()
            arguments.putString("category", category)
            f.arguments = arguments
            return f
        }
    }

    interface RenameListener {
        fun onRenamed(oldName: String, newName: String)
    }
}
