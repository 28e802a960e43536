/*
 * Stores one minute range of a day. It is serialised to JSON as an object with "from" and "to",
 * and to a Parcel as two ints. parse accepts the keys in any order and skips unknown ones, but
 * both keys are required. No range check is made, so values outside 0..1439 pass through
 * unchanged.
 */
package software.pelterel.kindersicherung.schedule

import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonWriter

/**
 * startMinute and endMinute are minutes of the day. isAllowedAt treats both as inclusive and lets
 * startMinute exceed endMinute for areas crossing midnight.
 */
data class TimeArea(val startMinute: Int, val endMinute: Int): Parcelable {
    /**
     * The key names must stay in step with parse, or written areas will no longer read back.
     */
    fun writeJson(writer: JsonWriter) {
        writer.beginObject()

        writer.name("from").value(startMinute)
        writer.name("to").value(endMinute)

        writer.endObject()
    }

    override fun describeContents(): Int = 0

    /**
     * The field order must match CREATOR: startMinute, then endMinute.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(startMinute)
        parcel.writeInt(endMinute)
    }

    companion object {
        /**
         * If "from" or "to" is missing, the !! throws a NullPointerException; if a key repeats,
         * the last value wins.
         */
        fun parse(reader: JsonReader): TimeArea {
            reader.beginObject()

            var startMinute: Int? = null
            var endMinute: Int? = null

            while(reader.hasNext()) {
                when(reader.nextName()) {
                    "from" -> startMinute = reader.nextInt()
                    "to" -> endMinute = reader.nextInt()
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            return TimeArea(startMinute!!, endMinute!!)
        }

        @JvmField val CREATOR = object: Parcelable.Creator<TimeArea> {
            override fun createFromParcel(parcel: Parcel): TimeArea {
                // The read order mirrors writeToParcel. Because both fields are ints, swapping the
                // two reads would silently swap start and end instead of failing.
                val start: Int = parcel.readInt()
                val end: Int = parcel.readInt()

                return TimeArea(start, end)
            }

            override fun newArray(size: Int) = arrayOfNulls<TimeArea>(size)
        }
    }
}
