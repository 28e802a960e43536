/*
 * Checks a password against two rules and returns a localized message for the first rule broken,
 * or null when the password passes.
 */
package software.pelterel.kindersicherung.util

import android.content.Context
import software.pelterel.kindersicherung.R

object PasswordStrength {

    fun checkPassword(password: String, context: Context): String? {
        // Length is checked first: "ab" gets the length message, "12345" gets the letters message,
        // and "ab123" passes.
        if (password.length < 5) {
            return context.getString(R.string.passwords_need_more_characters_description, 5)
        } else if (countLetters(password) < 2) {
            return context.getString(R.string.passwords_need_more_letters_description, 2)
        }
        return null
    }

    private fun countLetters(toCount: String): Int {
        var seen = 0
        for (c in toCount.toCharArray()) {
            // Any Unicode letter counts, not only ASCII.
            if (Character.isLetter(c)) {
                seen++
            }
        }
        return seen
    }

}
