/*
 * Holds one day's limit settings, a maxTime and a list of TimeArea entries, and answers two
 * questions: whether access is possible at all and whether a given minute is allowed. The
 * isFullTime flag flips what the areas mean: isAllowedAt returns isFullTime for minutes inside any
 * area and its opposite outside all of them. The class round-trips through JSON with writeJson and
 * parse, and through a Parcel with writeToParcel and CREATOR. Each pair must keep the same keys or
 * field order.
 */
package software.pelterel.kindersicherung.schedule

import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonWriter

/**
 * Describes how the time limit should be restricted
 */
data class DayConfiguration(val maxTime: Int = -1, val blockedTimes: List<TimeArea> = listOf()): Parcelable {
    fun writeJson(writer: JsonWriter) {
        writer.beginObject()

        writer.name("max_time").value(maxTime)

        // An empty list writes no key at all; parse then keeps its default empty list, so the
        // round trip still matches.
        if(blockedTimes.isNotEmpty()) {
            writer.name("blocked_time_areas").beginArray()

            for(area in blockedTimes) {
                area.writeJson(writer)
            }

            writer.endArray()
        }

        writer.endObject()
    }

    /**
     * Only a negative maxTime can deny access. For example, maxTime -1 with isFullTime false and
     * no areas returns false, and maxTime -1 with isFullTime true and a single area 0..1439 also
     * returns false.
     */
    fun allowsAccess(isFullTime: Boolean): Boolean {
        // a maxTime of zero or more always allows access
        if(maxTime >= 0)
            return true

        return !hasOnlyFullDayBlock(isFullTime)
    }

    private fun hasOnlyFullDayBlock(isFullTime: Boolean): Boolean {
        if(isFullTime)
            // 24 * 60 - 1 is 1439. Only one area spanning exactly 0..1439 matches; two areas that
            // together cover the day, or a wrapping area, do not.
            return blockedTimes.size == 1 && blockedTimes[0].endMinute == 24 * 60 - 1 && blockedTimes[0].startMinute == 0 // only one block from 0-23:59
        else
            return blockedTimes.isEmpty()
    }

    /**
     * The loop returns at the first matching area; every match returns the same value, so the
     * order of the areas does not change the result.
     */
    fun isAllowedAt(minute: Int, isFullTime: Boolean): Boolean {
        // inside any area the result is isFullTime, outside of all areas it is the opposite
        for(area in blockedTimes) {
            // An area from 22:00 to 06:00 is stored as start 1320, end 360 and falls into the
            // second branch; minute 30 matches because 30 <= 360, and minute 600 does not.
            if(area.endMinute > area.startMinute) {
                // regular case: the interval direction is to the positive direction
                if(minute >= area.startMinute && minute <= area.endMinute)
                    return isFullTime
            } else if(area.startMinute > area.endMinute) {
                // special case: the interval direction is the negative direction
                if(minute >= area.startMinute || minute <= area.endMinute)
                    return isFullTime
            } else if(area.endMinute == area.startMinute) {
                // special case: the interval has no length
                if(minute == area.endMinute)
                    return isFullTime
            }
        }

        return !isFullTime
    }

    override fun describeContents(): Int = 0

    /**
     * The count is written before the areas so that CREATOR knows how many TimeArea entries to
     * read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(maxTime)

        parcel.writeInt(blockedTimes.size)

        for(area in blockedTimes)
            area.writeToParcel(parcel, 0)
    }

    companion object {
        /**
         * blocked_time_areas is optional and defaults to an empty list; max_time (or nax_time) is
         * required, and if it is missing the !! throws a NullPointerException.
         */
        fun parse(reader: JsonReader): DayConfiguration {
            var blockedTimes: List<TimeArea> = listOf()

            reader.beginObject()

            var maxTime: Int? = null

            while(reader.hasNext()) {
                when(reader.nextName()) {
                    "max_time" -> maxTime = reader.nextInt()
                    "nax_time" -> maxTime = reader.nextInt() // alternative key for the same value
                    "blocked_time_areas" -> {
                        // A fresh list replaces any earlier one, so if the key appears twice only
                        // the later array is kept.
                        blockedTimes = mutableListOf<TimeArea>()

                        reader.beginArray()

                        while (reader.hasNext()) {
                            blockedTimes.add(TimeArea.parse(reader))
                        }

                        reader.endArray()
                    }
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            return DayConfiguration(maxTime = maxTime!!, blockedTimes = blockedTimes)
        }

        @JvmField val CREATOR = object: Parcelable.Creator<DayConfiguration> {
            override fun createFromParcel(parcel: Parcel): DayConfiguration {
                val maxTime: Int = parcel.readInt()

                val blockedAreasLength: Int = parcel.readInt()

                // Reads exactly blockedAreasLength areas in sequence from the same parcel, which
                // matches the order writeToParcel used.
                val blockedAreas: List<TimeArea> = (0.until(blockedAreasLength)).map { TimeArea.CREATOR.createFromParcel(parcel) }

                return DayConfiguration(maxTime = maxTime, blockedTimes = blockedAreas)
            }

            override fun newArray(size: Int) = arrayOfNulls<DayConfiguration>(size)
        }
    }
}
