/*
 * Holds a 16-byte MD5 of a key, a counter and a 16-byte MD5 signature over the key and counter, in
 * a fixed binary form. The layout is the header, format version 2, the key hash, an 8-byte
 * little-endian counter and the signature. Version 2 tells it apart from a LearnCode that uses the
 * same header. create builds a token from a raw key; fromBytes and fromBase64 only parse and check
 * the layout, and they do not check the signature.
 */
package software.pelterel.kindersicherung.barcode

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The token object that is updated from/to the barcode / nfc code.
 * Contains the hash of a key, a counter value and a signature.
 */
class LicenseToken(val keyHash: ByteArray, val counter: Long, val signature: ByteArray) {

    companion object Factory {
        private val formatVersion: Byte = 2
        fun getFormatVersion(): Byte = formatVersion

        fun fromBase64(data: String): LicenseToken? {
            return try {
                val bytes = Base64.decode(data, Base64.DEFAULT)
                fromBytes(bytes)
            } catch(e: Exception) {
                null
            }
        }

        fun fromBytes(data: ByteArray): LicenseToken? {
            return try {
                // 10 + 1 + 16 + 8 + 16 = 51 bytes; any other size is rejected before parsing.
                val length = Header.getMagicLength() + Byte.SIZE_BYTES + 16 + Long.SIZE_BYTES + 16
                if (data.size != length) throw ArrayIndexOutOfBoundsException()
                val buffer = ByteBuffer.wrap(data)
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                Header.verify(buffer)
                val formatVersion = buffer.get()
                // A LearnCode encoding has version 1 here and is rejected.
                if (formatVersion != LicenseToken.getFormatVersion()) throw IllegalArgumentException()
                val keyHash = ByteArray(16)
                buffer.get(keyHash)
                val counter = buffer.getLong()
                val signature = ByteArray(16)
                buffer.get(signature)
                LicenseToken(keyHash, counter, signature)
            } catch(e: Exception) {
                null
            }
        }

        /**
         * The key must be 50 bytes, because computeSignature throws otherwise.
         */
        fun create(key: ByteArray, counter: Long): LicenseToken {
            val keyHash = Hasher.md5(key)
            val signature = Hasher.md5(computeSignature(key, counter))
            return LicenseToken(keyHash, counter, signature)
        }

        /**
         * Returns the raw input to the signature hash, not the hash: the key followed by the
         * counter, 58 bytes in all. A counter of 1 ends in bytes 01 00 00 00 00 00 00 00.
         */
        fun computeSignature(key: ByteArray, counter: Long): ByteArray {
            if (key.size != 50) throw ArrayIndexOutOfBoundsException()

            val signatureBytes = ByteBuffer.allocate(Long.SIZE_BYTES + key.size)
            signatureBytes.order(ByteOrder.LITTLE_ENDIAN)
            signatureBytes.put(key)
            signatureBytes.putLong(counter)
            return signatureBytes.array()
        }
    }

    init {
        // Keeps both arrays at MD5 length, so toBytes always produces the 51 bytes that fromBytes
        // accepts.
        if (keyHash.size != 16 || signature.size != 16) throw ArrayIndexOutOfBoundsException()
    }

    fun toBase64(): String = android.util.Base64.encodeToString(toBytes(), android.util.Base64.DEFAULT)

    fun toBytes(): ByteArray {
        val buffer = ByteBuffer.allocate(Header.getMagicLength() + Byte.SIZE_BYTES + keyHash.size + Long.SIZE_BYTES + signature.size)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        Header.writeTo(buffer)
        buffer.put(formatVersion)
        buffer.put(keyHash)
        buffer.putLong(counter)
        buffer.put(signature)
        return buffer.array()
    }
}
