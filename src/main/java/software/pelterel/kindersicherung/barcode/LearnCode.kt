/*
 * Holds a 50-byte key, a counter and a non-empty title, and converts them to and from JSON and a
 * binary form. The binary layout is the header, format version 1, the key, an 8-byte little-endian
 * counter, then the title bytes up to the end. A title "Ab" gives 10 + 1 + 50 + 8 + 2 = 71 bytes,
 * with the title starting at offset 69. fromBytes and fromBase64 return null on any failure, while
 * readJson throws.
 */
package software.pelterel.kindersicherung.barcode

import android.text.TextUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The token object that is updated from/to the barcode / nfc code.
 * Contains a key, a counter value and a title.
 */
class LearnCode(val key: ByteArray, val counter: Long, val title: String) {

    companion object Parser {
        private val formatVersion: Byte = 1
        fun getFormatVersion(): Byte = formatVersion

        /**
         * Fields may come in any order and unknown names are skipped; a repeated name keeps its
         * last value, and any missing field throws NullPointerException.
         */
        fun readJson(reader: android.util.JsonReader): LearnCode {
            reader.beginObject()
            var key: ByteArray? = null
            var counter: Long? = null
            var title: String? = null
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "title" -> title = reader.nextString()
                    "key" -> {
                        val newKey = ByteArray(50)
                        var i = 0
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // Rejects a 51st element before it would be written past the array's
                            // end.
                            if (i >= 50) throw IllegalStateException()
                            // toByte keeps the low 8 bits, so 200 becomes -56; values written by
                            // writeJson are already between -128 and 127 and read back unchanged.
                            newKey[i] = reader.nextInt().toByte()
                            ++i
                        }
                        reader.endArray()
                        // Shorter arrays are rejected too, so the key is exactly 50 bytes.
                        if (i != 50) throw IllegalStateException()
                        key = newKey
                    }
                    "counter" -> counter = reader.nextLong()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            return LearnCode(key ?: throw NullPointerException(), counter ?: throw NullPointerException(), title ?: throw NullPointerException())
        }

        fun fromBase64(data: String): LearnCode? {
            return try {
                val bytes = android.util.Base64.decode(data, android.util.Base64.DEFAULT)
                fromBytes(bytes)
            } catch(e: Exception) {
                null
            }
        }

        /**
         * Any exception, including a bad header, a wrong version or a buffer too short, becomes
         * null.
         */
        fun fromBytes(data: ByteArray): LearnCode? {
            return try {
                val buffer = ByteBuffer.wrap(data)
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                Header.verify(buffer)
                val formatVersion = buffer.get()
                if (formatVersion != getFormatVersion()) throw IllegalArgumentException()
                val key = ByteArray(50)
                buffer.get(key)
                val counter = buffer.getLong()
                // The title is decoded from the raw array at the fixed offset after the header,
                // version, key and counter, not from the buffer; an empty remainder makes the
                // constructor throw, so null is returned.
                val title = TextCodec.decodeText(data, Header.getMagicLength() + Byte.SIZE_BYTES + 50 + Long.SIZE_BYTES)
                LearnCode(key, counter, title)
            } catch(e: Exception) {
                null
            }
        }
    }

    init {
        // Every instance has a title and a 50-byte key, so toBytes and writeJson always produce
        // input that parses back.
        if (TextUtils.isEmpty(title)) throw NullPointerException()
        if (key.size != 50) throw ArrayIndexOutOfBoundsException()
    }

    fun toBase64(): String = android.util.Base64.encodeToString(toBytes(), android.util.Base64.DEFAULT)

    fun toBytes(): ByteArray {
        val titleBytes = TextCodec.toBytes(title)
        // Allocated to the exact total, so array() returns the encoded bytes with no trailing
        // zeros.
        val buffer = ByteBuffer.allocate(Header.getMagicLength() + Byte.SIZE_BYTES + key.size + Long.SIZE_BYTES + titleBytes.size)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        Header.writeTo(buffer)
        buffer.put(formatVersion)
        buffer.put(key)
        buffer.putLong(counter)
        buffer.put(titleBytes)
        return buffer.array()
    }

    fun writeJson(writer: android.util.JsonWriter) {
        writer
            .beginObject()
            .name("key")
            .beginArray()
        for (aByte in key) {
            // Each byte is written as a signed number, which readJson turns back into the same
            // byte.
            writer.value(aByte)
        }
        writer.endArray()
            .name("counter").value(counter)
            .name("title").value(title)
            .endObject()
    }
}
