/*
 * Converts titles to bytes and back with the default charset, decoding from an offset to the
 * array's end.
 */
package software.pelterel.kindersicherung.barcode

object TextCodec {
    fun toBytes(title: String): ByteArray {
        return title.toByteArray()
    }

    fun decodeText(data: ByteArray, offset: Int): String {
        return String(data, offset, data.size - offset)
    }
}
