/*
 * Tests a two-level wrapping. The content is encrypted with a freshly generated IV passed in the
 * key position, and that IV is then encrypted under the parent key. Reading back runs in the
 * opposite order: decrypt the IV with the parent key, then decrypt the content with the recovered
 * IV. The second test shows that decryption throws for a different key, a changed last byte or a
 * 63-byte input, and that an empty payload still makes the round trip.
 */
package software.pelterel.kindersicherung.crypto

import software.pelterel.kindersicherung.AppTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import software.pelterel.kindersicherung.barcode.KeyGenerator

@RunWith(RobolectricTestRunner::class)
class AesIntegrityCipherTest : AppTest() {
    private val parentKey = KeyGenerator.randomKey()

    @Test
    fun bucketEncryptedForAParentKeyIsReadBackWithIt() {
        val iv = AesIntegrityCipher.generateIv()
        val content = "{\"categories\":[]}".toByteArray()

        val wrappedContent = AesIntegrityCipher.encrypt(content, iv)
        val wrappedIv = AesIntegrityCipher.encrypt(iv, parentKey)

        val readIv = AesIntegrityCipher.decrypt(wrappedIv, parentKey)
        assertArrayEquals(content, AesIntegrityCipher.decrypt(wrappedContent, readIv))
    }

    @Test
    fun bucketIsRefusedUnderAnotherKeyOrWhenDamaged() {
        val wrapped = AesIntegrityCipher.encrypt(AesIntegrityCipher.generateIv(), parentKey)

        assertThrows(RuntimeException::class.java) { AesIntegrityCipher.decrypt(wrapped, KeyGenerator.randomKey()) }
        // Adding one to the final byte and narrowing with toByte always changes it, because 127
        // wraps to -128 rather than overflowing.
        wrapped[wrapped.size - 1] = (wrapped[wrapped.size - 1] + 1).toByte()
        assertThrows(RuntimeException::class.java) { AesIntegrityCipher.decrypt(wrapped, parentKey) }
        assertThrows(RuntimeException::class.java) { AesIntegrityCipher.decrypt(ByteArray(63), parentKey) }
        // an empty bucket is the shortest that is read back
        assertEquals(0, AesIntegrityCipher.decrypt(AesIntegrityCipher.encrypt(ByteArray(0), parentKey), parentKey).size)
    }
}
