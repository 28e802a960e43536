/*
 * Wraps MessageDigest for MD5 and SHA-512, turning a missing algorithm into an unchecked
 * RuntimeException, and hashes passwords with SHA-512 after appending a fixed suffix.
 */
package software.pelterel.kindersicherung.barcode

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Hasher {
    fun md5(data: ByteArray): ByteArray {
        try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(data)
            // MD5 always yields 16 bytes; LicenseToken depends on that length.
            if (digest.size != 16) throw RuntimeException("should not happen")
            return digest
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    fun sha512(data: ByteArray): ByteArray {
        return try {
            val md = MessageDigest.getInstance("SHA-512")
            md.digest(data)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    // appends a fixed salt before hashing
    fun hashPassword(password: String): ByteArray = sha512((password + "PASSWORD_SALT_PLACEHOLDER").toByteArray())
}
