/*
 * Shows a dialog with three buttons, L, M and R. Once the pressed keys spell activationKeys
 * exactly, it sets hasDummyPro in the child settings, dismisses itself and finishes the hosting
 * activity. Each button's listener appends its key to pressedKeys, which is saved under "i" so a
 * partly entered sequence survives recreation.
 */
package software.pelterel.kindersicherung.ui.billing

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.prefs.AppSettings

class PseudoProDialogFragment : DialogFragment() {

    /**
     * Only ever grows by appending and is never cleared, so a match needs the exact sequence with
     * no wrong press in between.
     */
    private var pressedKeys: String = ""

    private class KeyButtonListener(private val key: String, private val fragment: PseudoProDialogFragment, layout: LinearLayout): View.OnClickListener {
        override fun onClick(v: View) = fragment.onKeyPressed(key)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(savedInstanceState != null) {
            // The non-null assertion relies on onSaveInstanceState always having written "i".
            this.pressedKeys = savedInstanceState.getString("i")!!
        }
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val layout = LinearLayout(context)
        (listOf("L", "M", "R")).forEach { key ->
            val button = Button(context)
            val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Equal weights give the three buttons equal shares of the dialog's width.
            param.weight = 1.0f
            button.layoutParams = param
            button.text = key
            button.setOnClickListener(KeyButtonListener(key, this, layout))
            layout.addView(button)
        }
        val builder = AlertDialog.Builder(context!!, theme)
        builder.setView(layout)
        return builder.create()
    }

    fun show(fragmentManager: FragmentManager) = show(fragmentManager, "PseudoProDialogFragment")

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("i", pressedKeys)
    }

    private fun onKeyPressed(key: String) {
        pressedKeys += key
        // Whole-string equality, so a string that is longer or differs anywhere never matches.
        if(pressedKeys == activationKeys) {
            AppSettings.DeviceTimeZone.getInstance(requireContext()).childSettings.hasDummyPro = true
            dismiss()
            // Closes the activity that showed the dialog as well, not just the dialog.
            requireActivity().finish()
        }
    }

    companion object {
        const val activationKeys = "MRLLRMRLRRMRRLMMLLLRLLLMM"
    }
}
