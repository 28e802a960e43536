package software.pelterel.kindersicherung.schedule

import java.util.BitSet

/**
 * Each bit index is a minute counted from the epoch. Day d covers bits d*1440 to d*1440+1439; for
 * example, day 2 covers 2880 to 4319. Runs of set bits become areas relative to the start of the
 * day.
 */
class DayRangeMapper(private val set: BitSet): (Int) -> List<TimeArea> {
    override fun invoke(dayOfEpoch: Int): List<TimeArea> {
        val list = mutableListOf<TimeArea>()

        val startOfDay = dayOfEpoch * 24 * 60
        val endOfDay = startOfDay + 24 * 60 - 1
        var cursor = startOfDay

        while(cursor <= endOfDay) {
            // find next area of set bits
            val nextAllowedStartIndex = set.nextSetBit(cursor)

            if(nextAllowedStartIndex == -1 || nextAllowedStartIndex > endOfDay)
                break // no more set bits within this day

            // cut area at end of day
            val nextAllowedEndIndex = Math.min(set.nextClearBit(nextAllowedStartIndex) - 1, endOfDay)

            // add area as time area
            list.add(TimeArea(
                    startMinute = nextAllowedStartIndex - startOfDay,
                    endMinute = nextAllowedEndIndex - startOfDay
            ))

            cursor = nextAllowedEndIndex + 1 + 1 // + 1 to get the first index after the area and + 1 to skip its clear bit
        }

        return list.toList()
    }
}
