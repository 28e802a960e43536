/*
 * Asks for confirmation before removing one category, whose name is passed in the arguments under
 * the key "category". Only the positive button acts, calling removeCategory on the manager; cancel
 * just closes. Instances must come from newInstance, because the name is read lazily from those
 * arguments and the non-null assertions throw if they are missing.
 */
package software.pelterel.kindersicherung.ui.manage.categories

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerFragment

class RemoveCategoryDialog : ManagerFragment() {
    /**
     * Read on first use, which is the positive click.
     */
    val category by lazy { arguments!!.getString("category")!! }

    fun showIn(fragmentManager: FragmentManager) {
        show(fragmentManager, "RemoveCategoryFragment")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return AlertDialog.Builder(requireContext(), theme)
            .setMessage(R.string.settings_block_category_disposedialogtext)
            .setPositiveButton(R.string.settings_block_category_disposedialogbuttontext) { _, _ ->
                manager.removeCategory(category)
            }
            .setNegativeButton(R.string.button_cancel, null)
            .create()
    }

    companion object {
        /**
         * Stores the name in the arguments bundle so it survives fragment re-creation.
         */
        fun newInstance(category: String): RemoveCategoryDialog {
            return RemoveCategoryDialog().apply {
                arguments = Bundle().apply {
                    putString("category", category)
                }
            }
        }
    }
}
