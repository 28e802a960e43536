package software.pelterel.kindersicherung.barcode

import java.security.SecureRandom

/**
 * creates a new base key.
 * Currently uses Java's SecureRandom.
 */
object KeyGenerator {
    /**
     * Returns 50 bytes, the key length that LearnCode and computeSignature require.
     */
    fun randomKey(): ByteArray {
        val random = SecureRandom()
        val bytes = ByteArray(50)
        random.nextBytes(bytes)
        return bytes
    }
}
