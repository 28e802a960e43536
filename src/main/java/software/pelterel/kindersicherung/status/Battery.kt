/*
 * Holds a battery reading as a percentage plus a powered flag and converts it to and from a JSON
 * object with the keys capacity and power; the constructor check also applies to parsed values.
 */
package software.pelterel.kindersicherung.status

import android.util.JsonReader
import android.util.JsonWriter

data class Battery(val capacity: Int, val power: Boolean) {
  init {
    if (capacity !in 0..100) throw IndexOutOfBoundsException()
  }

  fun writeTo(writer: JsonWriter) {
    writer.beginObject()
    writer.name("capacity").value(capacity)
    writer.name("power").value(power)
    writer.endObject()
  }

  companion object {
    fun read(reader: JsonReader): Battery {
      var capacity: Int? = null
      var power: Boolean? = null

      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.nextName()) {
          "capacity" -> capacity = reader.nextInt()
          "power" -> power = reader.nextBoolean()
          else -> reader.skipValue()
        }
      }
      reader.endObject()
      // A missing key throws NullPointerException here, and a capacity outside 0 to 100 fails in
      // init.
      return Battery(capacity!!, power!!)
    }
  }
}
