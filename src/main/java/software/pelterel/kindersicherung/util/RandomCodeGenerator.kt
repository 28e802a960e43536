/*
 * Builds random strings from 36 digits and lowercase letters using SecureRandom. The default
 * length of 100 gives about 100 × 5.17 ≈ 517 bits.
 */
package software.pelterel.kindersicherung.util

import java.security.SecureRandom

object RandomCodeGenerator {

    private const val ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz"

    fun randomString(length: Int): String {
        val random = SecureRandom()
        val stringBuilder = StringBuilder()
        for (i in 0 until length) {
            // nextInt(36) picks each index with equal chance.
            stringBuilder.append(ALPHABET[random.nextInt(ALPHABET.length)])
        }
        return stringBuilder.toString()
    }

    fun randomString(): String {
        return randomString(100)
    }

}
