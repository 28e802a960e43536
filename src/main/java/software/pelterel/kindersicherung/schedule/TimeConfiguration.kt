package software.pelterel.kindersicherung.schedule

import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonWriter
import java.io.StringReader
import java.io.StringWriter
import java.util.BitSet

/**
 * The time rules of a category: one [DayConfiguration] per day of the week, Monday first, whether
 * their time areas are the allowed times (else the blocked ones), and the minutes of the week that
 * the blocked-times page allows (bit day * 1440 + minute), when it was used.
 */
data class TimeConfiguration(
    val days: List<DayConfiguration> = List(7) { DayConfiguration() },
    val specifyAllowedTimes: Boolean = false,
    val allowedTimes: BitSet? = null,
) : Parcelable {
    /**
     * Some day has a daily limit; -1 is no limit.
     */
    val isLimited: Boolean
        get() = days.any { it.maxTime >= 0 }

    /**
     * Some rule is set at all.
     */
    val isEnabled: Boolean
        get() = isLimited || allowedTimes != null || days.any { it.blockedTimes.isNotEmpty() }

    // day counts from 0 for Monday. Returns a changed copy and leaves this one as it is; a day
    // outside the list throws.
    fun withDay(day: Int, dayConfiguration: DayConfiguration) =
        copy(days = days.toMutableList().also { it[day] = dayConfiguration })

    fun withAllowedTimes(allowedTimes: BitSet) = copy(allowedTimes = allowedTimes)

    fun withSpecifyAllowedTimes(specifyAllowedTimes: Boolean) = copy(specifyAllowedTimes = specifyAllowedTimes)

    /**
     * day counts from 0 for Monday, minute is the minute of that day.
     */
    fun isAllowedAt(day: Int, minute: Int): Boolean =
        days[day].isAllowedAt(minute, specifyAllowedTimes) &&
            (allowedTimes == null || allowedTimes[day * 24 * 60 + minute])

    fun writeJson(writer: JsonWriter) {
        writer.beginObject()
        writer.name("days").beginArray()
        for (day in days) {
            day.writeJson(writer)
        }
        writer.endArray()
        writer.name("specify_allowed_times").value(specifyAllowedTimes)
        // allowed_times is left out when null, so parse gives null back.
        if (allowedTimes != null) {
            writer.name("allowed_times").beginArray()
            // The bits are written as 64-bit words, with bit i in word i / 64. Minute 1 of Tuesday
            // is bit 1441, which is word 22, bit 33.
            for (word in allowedTimes.toLongArray()) {
                writer.value(word)
            }
            writer.endArray()
        }
        writer.endObject()
    }

    fun serialize(): String = StringWriter().also { JsonWriter(it).use { writer -> writeJson(writer) } }.toString()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The day count goes first, so createFromParcel reads back exactly as many days as were
        // written.
        parcel.writeInt(days.size)
        for (day in days)
            day.writeToParcel(parcel, 0)
        parcel.writeInt(if (specifyAllowedTimes) 1 else 0)
        // A null set is written as a null array, and createLongArray then reads back null.
        parcel.writeLongArray(allowedTimes?.toLongArray())
    }

    companion object {
        fun defaultConfiguration() = TimeConfiguration()

        /**
         * Missing keys keep their defaults; other keys are skipped.
         */
        fun parse(reader: JsonReader): TimeConfiguration {
            // Without a days key, the seven default days stand; a days array of another length is
            // kept as it is.
            var days: List<DayConfiguration> = defaultConfiguration().days
            var specifyAllowedTimes = false
            var allowedTimes: BitSet? = null

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "days" -> {
                        days = mutableListOf<DayConfiguration>().apply {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                add(DayConfiguration.parse(reader))
                            }
                            reader.endArray()
                        }
                    }
                    "specify_allowed_times" -> specifyAllowedTimes = reader.nextBoolean()
                    "allowed_times" -> {
                        // BitSet.valueOf takes the words in the order writeJson wrote them, so
                        // each bit keeps its minute.
                        allowedTimes = BitSet.valueOf(mutableListOf<Long>().apply {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                add(reader.nextLong())
                            }
                            reader.endArray()
                        }.toLongArray())
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            return TimeConfiguration(days, specifyAllowedTimes, allowedTimes)
        }

        /**
         * The stored form of [serialize]; an empty string, which a new category stores, gives null.
         */
        fun parse(serialized: String): TimeConfiguration? =
            if (serialized.isEmpty()) null else JsonReader(StringReader(serialized)).use { parse(it) }

        @JvmField val CREATOR = object : Parcelable.Creator<TimeConfiguration> {
            override fun createFromParcel(parcel: Parcel): TimeConfiguration {
                // Reads in the order writeToParcel wrote: count, days, flag, words.
                val days = (0 until parcel.readInt()).map { DayConfiguration.CREATOR.createFromParcel(parcel) }
                val specifyAllowedTimes = parcel.readInt() != 0
                val allowedTimes = parcel.createLongArray()?.let { BitSet.valueOf(it) }

                return TimeConfiguration(days, specifyAllowedTimes, allowedTimes)
            }

            override fun newArray(size: Int) = arrayOfNulls<TimeConfiguration>(size)
        }
    }
}
