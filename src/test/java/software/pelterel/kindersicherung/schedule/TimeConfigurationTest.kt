/*
 * Checks TimeConfiguration's per-day rules, with day indexes from 0 for Monday and times as
 * minutes of the day. The evenings fixture blocks Monday across midnight and gives Tuesday only a
 * limit. The tests show how blocked areas, allowed-area mode and the extra allowed-minutes bitset
 * decide isAllowedAt, and that the serialize/parse and Parcel round trips give equal objects.
 */
package software.pelterel.kindersicherung.schedule

import software.pelterel.kindersicherung.AppTest
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.BitSet

@RunWith(RobolectricTestRunner::class)
class TimeConfigurationTest : AppTest() {
    // Monday: blocked 20:15 to 06:30 across midnight; Tuesday: a daily limit of an hour
    private val evenings = TimeConfiguration()
        .withDay(0, DayConfiguration(blockedTimes = listOf(TimeArea(20 * 60 + 15, 6 * 60 + 30))))
        .withDay(1, DayConfiguration(maxTime = 60 * 60000))

    @Test
    fun blockedAreasDecideWhetherAMinuteIsAllowedAndAllowedAreasTheOpposite() {
        // 23 * 60 = 1380 lies in the area from 1215 that wraps to 390, and 390 itself is also
        // refused, so the end minute counts as blocked.
        assertFalse(evenings.isAllowedAt(0, 23 * 60))
        assertFalse(evenings.isAllowedAt(0, 6 * 60 + 30))
        assertTrue(evenings.isAllowedAt(0, 12 * 60))
        // Tuesday has no areas, only maxTime, so every minute is allowed there.
        assertTrue(evenings.isAllowedAt(1, 23 * 60))

        // In allowed-area mode the same area flips meaning: 23:00 is now allowed and noon is not.
        val allowedAreas = evenings.withSpecifyAllowedTimes(true)
        assertTrue(allowedAreas.isAllowedAt(0, 23 * 60))
        assertFalse(allowedAreas.isAllowedAt(0, 12 * 60))
    }

    @Test
    fun minutesOfTheBlockedTimesPageMustBeAllowedToo() {
        // set(480, 720) sets minutes 480 to 719. Monday 9:00 (540) is allowed and 13:00 (780) is
        // not, and Tuesday 9:00 is also refused, which fits bits counted from Monday 0:00, where
        // Tuesday 9:00 would be bit 1980.
        val mondayMornings = BitSet().apply { set(8 * 60, 12 * 60) }
        val configuration = evenings.withAllowedTimes(mondayMornings)

        assertTrue(configuration.isAllowedAt(0, 9 * 60))
        assertFalse(configuration.isAllowedAt(0, 13 * 60))
        assertFalse(configuration.isAllowedAt(1, 9 * 60))
    }

    @Test
    fun storedAndParcelledFormsGiveTheSameRules() {
        val configuration = evenings.withSpecifyAllowedTimes(true).withAllowedTimes(BitSet().apply { set(5, 3000) })

        assertEquals(configuration, TimeConfiguration.parse(configuration.serialize()))
        // An empty string parses to null and does not throw.
        assertNull(TimeConfiguration.parse(""))
        assertTrue(configuration.isLimited)
        assertFalse(TimeConfiguration.defaultConfiguration().isEnabled)

        val parcel = Parcel.obtain()
        configuration.writeToParcel(parcel, 0)
        // The position goes back to 0 so that CREATOR reads from the start of what was written.
        parcel.setDataPosition(0)
        assertEquals(configuration, TimeConfiguration.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
