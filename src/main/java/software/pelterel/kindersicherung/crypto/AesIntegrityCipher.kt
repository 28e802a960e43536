/*
 * Wraps byte arrays in AES encryption with an integrity check. encrypt derives a 256-bit key as
 * SHA-256 of keyBase and draws a random 16-byte IV. It encrypts, then prepends SHA-256 over
 * keyBase, IV and ciphertext, followed by the IV. decrypt recomputes that hash over everything
 * after the first 32 bytes and throws before any decryption if it differs. Both directions need
 * the same keyBase, and encrypt and generateIv share one SecureRandom.
 */
package software.pelterel.kindersicherung.crypto

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypted data layout: 32 bytes SHA-256 integrity hash, 16 bytes IV, then the AES ciphertext.
 */
object AesIntegrityCipher {
    private val random = SecureRandom()

    fun decrypt(data: ByteArray, keyBase: ByteArray): ByteArray {
        // 32 hash bytes, 16 IV bytes and at least one padded block, even for empty data
        if (data.size < 64)
            throw RuntimeException("data to short")
        val uploadedIntegrityData = data.copyOfRange(0, 32)
        val iv = data.copyOfRange(32, 32 + 16)

        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(keyBase)
        // Covers the IV and the ciphertext together (bytes 32 to the end), in the same order that
        // encrypt feeds them.
        digest.update(data, 32, data.size - 32)
        val integrityData = digest.digest()
        // The two 32-byte hashes are compared with isEqual, and a mismatch throws before the key
        // is derived.
        if (!MessageDigest.isEqual(uploadedIntegrityData, integrityData))
            throw RuntimeException("invalid integrity data")

        val key = MessageDigest.getInstance("SHA-256").digest(keyBase)

        val cc = Cipher.getInstance("AES/CTR/PKCS5Padding")
        val skey = SecretKeySpec(key, "AES")
        cc.init(Cipher.DECRYPT_MODE, skey, IvParameterSpec(iv))
        // The ciphertext starts at offset 48, after the hash and the IV.
        return cc.doFinal(data, 48, data.size - 48)
    }

    fun encrypt(data: ByteArray, keyBase: ByteArray): ByteArray {
        val key = MessageDigest.getInstance("SHA-256").digest(keyBase)
        val iv = ByteArray(16)
        random.nextBytes(iv)

        val cc = Cipher.getInstance("AES/CTR/PKCS5Padding")
        val skey = SecretKeySpec(key, "AES")
        cc.init(Cipher.ENCRYPT_MODE, skey, IvParameterSpec(iv))
        val encryptedData = cc.doFinal(data)

        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(keyBase)
        digest.update(iv)
        digest.update(encryptedData)
        // The order hash, IV, ciphertext must match the offsets decrypt reads.
        return digest.digest() + iv + encryptedData
    }

    fun generateIv(): ByteArray {
        val iv = ByteArray(16)
        random.nextBytes(iv)
        return iv
    }
}
