/*
 * Collects a title for the parent from a text field, checks it, stores it in the app configuration
 * and then hands control back to MainActivity. The keyboard action and the OK button both call
 * submitParentTitle. That method validates first and saves only when validation passes, so a
 * rejected title is never written. After saving, the activity's applyStoredMode takes over, so it
 * sees the title that was just saved.
 */
package software.pelterel.kindersicherung.ui.main

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import software.pelterel.kindersicherung.barcode.TextCodec
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.view.Toolbar

class ParentNameFragment : Fragment() {

    /**
     * Reads the field again instead of receiving the checked value. It is only called after
     * validateParentTitle returned true. context!! throws if the fragment is detached.
     */
    private fun saveParentTitle() {
        val title = requireView().findViewById<EditText>(R.id.fragment_welcome_parent_title).text.toString()
        AppSettings.get(context!!).configuration.title = title
    }

    private fun validateParentTitle(): Boolean {
        val editText = requireView().findViewById<EditText>(R.id.fragment_welcome_parent_title)
        // TextUtils.isEmpty only rejects a zero-length text, so a title made of spaces passes this
        // check. The error is shown on the surrounding TextInputLayout rather than on the
        // EditText.
        if (TextUtils.isEmpty(editText.text)) {
            // Show validation error
            requireView().findViewById<TextInputLayout>(R.id.fragment_welcome_parent_title_layout).error = getString(R.string.fragment_welcome_parent_title_missing)
            return false
        }

        // Check length
        val title = requireView().findViewById<EditText>(R.id.fragment_welcome_parent_title).text.toString()
        // The limit applies to the size of the byte array from TextCodec.toBytes, not to the
        // number of characters typed. A title passes at exactly 50 bytes and fails at 51.
        if (TextCodec.toBytes(title).size > 50) {
            requireView().findViewById<TextInputLayout>(R.id.fragment_welcome_parent_title_layout).error = getString(R.string.fragment_welcome_parent_title_too_long)
            return false
        }

        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_welcome_parent, container, false)
    }

    fun submitParentTitle() {
        if (validateParentTitle()) {
            saveParentTitle()

            (activity as MainActivity).let {
                it.applyStoredMode()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).also {
            it.setTitle(R.string.fragment_welcome_parent_title_header)
        }

        // Setup listener for ENTER and the OK button
        requireView().findViewById<EditText>(R.id.fragment_welcome_parent_title).also {
            // Submits on the IME Go action or on a hardware Enter key-down. The Enter key-up, like
            // any other action, returns false. Returning true consumes the event so the keyboard
            // does not handle it further.
            it.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    submitParentTitle()
                    true
                } else {
                    false
                }
            }
        }

        requireView().findViewById<Button>(R.id.fragment_welcome_parent_ok).also {
            it.setOnClickListener {
                submitParentTitle()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
