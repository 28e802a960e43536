/*
 * Date and time helpers that read the current time from RemoteTime and interpret it in configured
 * time zones. The day-of-week and minute-of-day lookups share one Calendar guarded by
 * synchronized, so the zone and timestamp a caller sets are not changed by another thread before
 * the fields are read. Days are indexed from 0 for Monday to 6 for Sunday, which is the same index
 * dayName takes. Dates are formatted as day-month-year with a new formatter on each call.
 */
package software.pelterel.kindersicherung.util

import android.content.Context
import android.content.res.Resources
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object TimeUtil {

    private val calendar = Calendar.getInstance()

    /**
     * Converts Calendar's Sunday-first constants to a Monday-first index: Calendar.SUNDAY gives 6
     * and Calendar.MONDAY gives 0.
     */
    private fun mapDayOfWeek(day: Int): Int {
        when (day) {
            Calendar.MONDAY -> return 0
            Calendar.TUESDAY -> return 1
            Calendar.WEDNESDAY -> return 2
            Calendar.THURSDAY -> return 3
            Calendar.FRIDAY -> return 4
            Calendar.SATURDAY -> return 5
            Calendar.SUNDAY -> return 6
            else -> throw IllegalStateException()
        }
    }

    fun dayOfWeekIndex(calendar: Calendar): Int {
        return mapDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK))
    }

    /**
     * The default timestamp is read from RemoteTime on each call. At 14:35 in the child's zone the
     * result is 14 * 60 + 35 = 875.
     */
    fun minutesOfDay(context: Context, timeStamp: Long = RemoteTime.getInstance(context).currentTime): Int {
        // Setting the zone, setting the time and reading the fields must happen as one unit, or
        // another caller could change the zone or time in between.
        synchronized(calendar) {
            calendar.timeZone = AppSettings.get(context).childSettings.getTimeZone()
            calendar.timeInMillis = timeStamp
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        }
    }

    fun dayName(day: Int, context: Context): String? {
        return dayName(day, context.resources)
    }

    fun dayName(day: Int, resources: Resources): String? {
        // Expects the Monday-first index from dayOfWeekIndex. Any value outside 0..6 gives null
        // rather than an exception.
        if (day in 0..6) {
            return resources.getStringArray(R.array.day_names)[day]
        }
        return null
    }

    fun todayString(context: Context): String {
        val now = RemoteTime.getInstance(context).currentTime
        // Uses AppSettings.timeZone, whereas the other overload takes a given zone and the
        // Calendar lookups use childSettings.
        return formatDateFor(context, Date(now))
    }

    fun todayString(context: Context, timeZone: TimeZone): String {
        val now = RemoteTime.getInstance(context).currentTime
        return formatDate(Date(now), timeZone)
    }

    fun formatDate(time: Long, timeZone: TimeZone): String {
        return formatDate(Date(time), timeZone)
    }

    fun formatDate(date: Date, timeZone: TimeZone?): String {
        // A new formatter is made on each call, since SimpleDateFormat keeps mutable state. With a
        // null zone it formats in the JVM default zone.
        val timeZoneFormat = SimpleDateFormat("dd-MM-yyyy")
        if (timeZone != null) {
            timeZoneFormat.timeZone = timeZone
        }
        return timeZoneFormat.format(date)
    }

    private fun formatDateFor(context: Context, date: Date): String {
        // The time zone the rules of this device are kept in.
        val timeZone = AppSettings.get(context).timeZone
        return formatDate(date, timeZone)
    }

    /**
     * Uses the same locking as minutesOfDay. A timestamp that falls on a Sunday in the child's
     * zone returns 6.
     */
    fun dayOfWeekAt(context: Context, timeStamp: Long = RemoteTime.getInstance(context).currentTime): Int {
        synchronized(calendar) {
            calendar.timeZone = AppSettings.get(context).childSettings.getTimeZone()
            calendar.timeInMillis = timeStamp
            return dayOfWeekIndex(calendar)
        }
    }
}
