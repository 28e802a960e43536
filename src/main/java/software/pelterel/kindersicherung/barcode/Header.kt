/*
 * Writes and checks the fixed magic prefix that starts each encoded LearnCode and LicenseToken.
 */
package software.pelterel.kindersicherung.barcode

import java.nio.ByteBuffer

/**
 * A byte-array that should make our barcode recognizable as a kindersicherung barcode.
 */
object Header {
    private val magic = byteArrayOf(0x03.toByte(), 0x88.toByte(), 0x84.toByte(), 0x41, 0x4f, 0xb4.toByte(), 0x9f.toByte(), 0x2f, 0xcc.toByte(), 0x13)
    private val magicLength = magic.size

    fun getMagicLength(): Int = magicLength

    fun writeTo(byteBuffer: ByteBuffer) {
        byteBuffer.put(magic)
    }

    /**
     * Reads magicLength bytes from the current position, advancing it; a mismatch throws
     * InvalidHeaderException, and too few bytes throw BufferUnderflowException.
     */
    fun verify(byteBuffer: ByteBuffer) {
        for (i in 0 until magicLength) {
            if (magic[i] != byteBuffer.get())
                throw InvalidHeaderException()
        }
    }
}
