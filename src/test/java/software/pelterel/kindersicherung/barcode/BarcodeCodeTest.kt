package software.pelterel.kindersicherung.barcode

import software.pelterel.kindersicherung.AppTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeCodeTest : AppTest() {
    /**
     * A new random key each run, so the round trips cannot pass by a fixed value.
     */
    private val key = KeyGenerator.randomKey()

    @Test
    fun learnCodeRoundTripsThroughBase64() {
        val code = LearnCode.fromBase64(LearnCode(key, 42, "Mum's phone").toBase64())!!

        assertArrayEquals(key, code.key)
        assertEquals(42, code.counter)
        assertEquals("Mum's phone", code.title)
    }

    @Test
    fun unlockTokenRoundTripsThroughBase64AndCarriesTheSignature() {
        val token = LicenseToken.fromBase64(LicenseToken.create(key, 7).toBase64())!!

        assertArrayEquals(Hasher.md5(key), token.keyHash)
        assertEquals(7, token.counter)
        // The token carries only MD5 hashes of the key and of the signature, not the values
        // themselves.
        assertArrayEquals(Hasher.md5(LicenseToken.computeSignature(key, 7)), token.signature)
    }

    @Test
    fun damagedOrForeignCodesAreRefused() {
        val learnBytes = LearnCode(key, 1, "Dad").toBytes()
        // A change to the first byte alone must make the code unreadable.
        val damaged = learnBytes.copyOf().also { it[0] = (it[0] + 1).toByte() }

        assertNull(LearnCode.fromBytes(damaged))
        assertNull(LearnCode.fromBase64("not a code"))
        // an unlock token is not a learn code, and the other way round
        assertNull(LearnCode.fromBytes(LicenseToken.create(key, 1).toBytes()))
        assertNull(LicenseToken.fromBytes(learnBytes))
    }
}
