/*
 * Converts values stored through Hawk to and from JSON text, handling only strings, Longs, Ints,
 * Booleans, time zones, byte arrays, LearnCode, lists and sets. toJson goes through writeValue and
 * the fromJson family through readValue, so the two must agree on each type's shape: byte arrays
 * as arrays of numbers, time zones as ID strings, and lists and sets as JSON arrays. Lists and
 * sets are read in two stages. readValue only splits the array into RawJson elements, and each
 * element is parsed later by its own class. A RawJson handed back to toJson is returned unchanged.
 */
package software.pelterel.kindersicherung.serialization

import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import com.orhanobut.hawk.Parser
import software.pelterel.kindersicherung.barcode.LearnCode
import java.io.StringReader
import java.io.StringWriter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.LinkedHashSet
import java.util.TimeZone

/**
 * Hawk parser which reads and writes the supported value types
 * with the Android JsonReader and JsonWriter.
 */
object HawkJsonParser : Parser {
	/**
	 * Null or empty content yields null rather than an error; any other content is read as one
	 * value of the given type.
	 */
	override fun <T: Any?> fromJson(content: String?, type: Type): T? {
		if (content == null || content.isEmpty()) {
			return null
		}

		return readValue(JsonReader(StringReader(content)), type) as T
	}

	fun <T> fromJsonSet(content: String?, type: Type?): Set<T> {
		if (content == null || content.isEmpty()) {
			return emptySet()
		}

		// The LinkedHashSet keeps array order and drops repeats, so [3, 1, 3] read with the Long
		// type gives {3, 1}.
		with (LinkedHashSet<Any?>()) {
			JsonReader(StringReader(content)).use { reader ->
				reader.beginArray()

				while (reader.hasNext()) {
					add(readValue(reader, type!!))
				}

				reader.endArray()
			}

			return this as Set<T>
		}
	}

	fun <T> fromJsonList(content: String?, type: Type?): List<T> {
		if (content == null || content.isEmpty()) {
			return kotlin.collections.emptyList()
		}

		with(ArrayList<Any?>()) {
			JsonReader(StringReader(content)).use { reader ->
				reader.beginArray()

				while (reader.hasNext()) {
					add(readValue(reader, type!!))
				}

				reader.endArray()
			}

			return this as List<T>
		}
	}

	override fun toJson(body: Any?): String? {
		if (body == null) {
			return null
		}
		// RawJson already holds finished JSON, such as an element split out by readValue, so its
		// text is returned as stored.
		if (body is RawJson) {
			return body.json
		}

		return with(StringWriter()) {
			writeValue(body, JsonWriter(this))

			this.buffer.toString()
		}
	}

	fun <K : Any?, V : Any?> fromJsonMap(
		content: String?,
		keyType: Type,
		valueType: Type
	): Map<K, V?>? {
		throw UnsupportedOperationException()
	}

	fun readValue(reader: JsonReader, type: Type): Any {
		// This is set on every call so that whatever reader is passed in accepts loose JSON, such
		// as unquoted strings.
		reader.isLenient = true

		return when {
			type == String::class.java -> reader.nextString()

			type == Long::class.javaObjectType -> reader.nextLong()

			type == Int::class.javaObjectType -> reader.nextInt()

			type == Boolean::class.javaObjectType -> reader.nextBoolean()

			type == TimeZone::class.java -> TimeZoneSerializer.fromId(reader.nextString())

			type == ByteArray::class.java -> {
				ArrayList<Byte>().also { list ->
					reader.beginArray()

					while (reader.hasNext()) {
						// Each number is narrowed to a byte, so a value above 127 wraps: 200
						// becomes -56. writeValue emits the signed values, so arrays it wrote read
						// back unchanged.
						list.add(reader.nextInt().toByte())
					}

					reader.endArray()
				}.toByteArray()
			}

			type == LearnCode::class.java -> LearnCode.readJson(reader)

			// Hawk reads a list or set as its elements' JSON first, then each element by its class
			type is ParameterizedType && (type.rawType == List::class.java || type.rawType == Set::class.java) ->
				ArrayList<RawJson>().also { list ->
					reader.beginArray()
					// Each element is copied token by token into its own string whatever its
					// shape, so nested arrays and objects stay intact.
					while (reader.hasNext()) {
						list.add(RawJson(StringWriter().also { copy(reader, JsonWriter(it)) }.toString()))
					}
					reader.endArray()
				}.let { if (type.rawType == Set::class.java) LinkedHashSet(it) else it }

			else -> throw UnsupportedOperationException("failed to parse $type")
		}
	}

	/** One element's JSON as it was stored. */
	class RawJson(val json: String)

	/**
	 * Recursively re-emits the whole value at the reader's position, leaving the reader just past
	 * it.
	 */
	private fun copy(reader: JsonReader, writer: JsonWriter) {
		when (reader.peek()) {
			JsonToken.BEGIN_ARRAY -> {
				reader.beginArray()
				writer.beginArray()
				while (reader.hasNext()) copy(reader, writer)
				reader.endArray()
				writer.endArray()
			}
			JsonToken.BEGIN_OBJECT -> {
				reader.beginObject()
				writer.beginObject()
				while (reader.hasNext()) {
					writer.name(reader.nextName())
					copy(reader, writer)
				}
				reader.endObject()
				writer.endObject()
			}
			// Numbers pass through BigDecimal built from their text, so no digits are lost, for
			// example a Long beyond double precision such as 9007199254740993.
			JsonToken.NUMBER -> writer.value(BigDecimal(reader.nextString()))
			JsonToken.BOOLEAN -> writer.value(reader.nextBoolean())
			JsonToken.NULL -> {
				reader.nextNull()
				writer.nullValue()
			}
			else -> writer.value(reader.nextString())
		}
	}

	fun writeValue(value: Any?, writer: JsonWriter) {
		// Lenient mode lets a lone primitive be written at the top level. Set is checked before
		// List and both become plain JSON arrays. A null element falls through to the else branch
		// and throws.
		writer.isLenient = true

		when (value) {
			is String -> writer.value(value)

			is Long -> writer.value(value)

			is Int -> writer.value(value)

			is Boolean -> writer.value(value)

			is TimeZone -> writer.value(TimeZoneSerializer.toId(value))

			is ByteArray -> {
				writer.beginArray()
				value.forEach { element ->
					writer.value(element)
				}
				writer.endArray()
			}

			is LearnCode -> value.writeJson(writer)

			is Set<*> -> {
				writer.beginArray()
				value.forEach { element ->
					writeValue(element, writer)
				}
				writer.endArray()
			}

			is List<*> -> {
				writer.beginArray()
				value.forEach { element ->
					writeValue(element, writer)
				}
				writer.endArray()
			}

			else -> throw UnsupportedOperationException("$value (${value?.javaClass}) could not be serialized")
		}
	}
}
