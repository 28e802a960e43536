package software.pelterel.kindersicherung.ui.parent

import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.barcode.Hasher
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.util.PasswordStrength

/**
 * Sets the password of this parent device: entered twice, checked for strength, stored hashed.
 */
class SetParentPasswordActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password)
        findViewById<Button>(R.id.activity_set_password_ok).setOnClickListener {
            val password = findViewById<EditText>(R.id.activity_set_password_edit_new).text.toString()
            val repeat = findViewById<EditText>(R.id.activity_set_password_new_repeat).text.toString()
            val weakness = PasswordStrength.checkPassword(password, this)
            // Both errors are set on every tap, so a field that is now right loses its old
            // message.
            findViewById<TextInputLayout>(R.id.activity_set_password_layout_new).error = weakness
            findViewById<TextInputLayout>(R.id.activity_set_password_layout_new_repeat).error =
                if (password != repeat) getString(R.string.set_password_mismatch) else null
            // Stored only when the strength check gives no message and both entries match;
            // otherwise the screen stays open.
            if (weakness == null && password == repeat) {
                // NO_WRAP keeps the encoded hash on one line, without breaks inside the stored
                // string.
                AppSettings.get(this).configuration.passwordHash =
                    Base64.encodeToString(Hasher.hashPassword(password), Base64.NO_WRAP)
                finish()
            }
        }
    }
}
