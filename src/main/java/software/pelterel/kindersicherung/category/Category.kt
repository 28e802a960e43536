package software.pelterel.kindersicherung.category

import android.content.Context
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonWriter
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeUtil
import software.pelterel.kindersicherung.prefs.AppSettings
import java.util.TimeZone

/**
 * Represents a category applications can belong to.
 */
data class Category(
    val title: String,
    val apps: List<String>,
    val dayLastUse: String? = null,
    val lastUseDuration: Int? = null,
    val extraTime: Int? = null,
    val temporarilyBlocked: Boolean? = null,
    val timeConfiguration: TimeConfiguration = TimeConfiguration.defaultConfiguration()
) {
    /**
     * A missing block flag means the category is not blocked.
     */
    val blocked = temporarilyBlocked ?: false

    /**
     * Any one of these fields being present marks the category as time limited, even when its
     * value is 0.
     */
    val timeLimited = dayLastUse != null || lastUseDuration != null || extraTime != null

    fun writeJson(writer: JsonWriter) {
        writer.beginObject()
        writer.name("title").value(title)
        writer.name("apps").beginArray()
        for (app in apps) {
            writer.value(app)
        }
        writer.endArray()
        // Optional fields are written only when non-null, so parse restores them as null rather
        // than a default value.
        if (dayLastUse != null) {
            writer.name("day_last_use").value(dayLastUse)
        }
        if (lastUseDuration != null) {
            writer.name("last_use_duration").value(lastUseDuration)
        }
        if (extraTime != null) {
            writer.name("extra_time").value(extraTime)
        }
        if (temporarilyBlocked != null) {
            writer.name("block_temporarily").value(temporarilyBlocked)
        }
        // Title, apps and time configuration are always written because parse rejects an object
        // without them.
        writer.name("time_configuration")
        timeConfiguration.writeJson(writer)
        writer.endObject()
    }

    /**
     * Returns the last use duration of this category for today in the device's time zone.
     *
     * @param context The context to access the device time zone and RemoteTime.
     * @return The last use duration if the last use was today, else 0.
     */
    fun getUsedTimeToday(context: Context): Int {
        val deviceTimezone = AppSettings.get(context).timeZone
        return getUsedTimeToday(deviceTimezone, context)
    }

    /**
     * Returns the last use duration of this category for today in the given time zone.
     *
     * @param zone The time zone in which today is determined.
     * @param context The context to access RemoteTime.
     * @return The last use duration if the last use was today, 0 if it was not or no remote time is known.
     */
    fun getUsedTimeToday(zone: TimeZone, context: Context): Int {
        val remoteTime = RemoteTime.getInstance(context)
        // Without a known remote time, no usage is counted for today and 0 is returned.
        if (!remoteTime.hasTime()) {
            return 0
        }
        val today = TimeUtil.todayString(context, zone)
        // Today is matched against dayLastUse as a formatted string, so both must use the same
        // date format.
        return getUsedTimeOn(today)
    }

    /**
     * Returns the extra time granted to this category for the current remote time.
     *
     * @param context The context to access RemoteTime.
     * @param zone The time zone in which the day is determined.
     * @return The extra time, 0 if none applies or no remote time is known.
     */
    fun getExtraTimeToday(context: Context, zone: TimeZone = AppSettings.get(context).timeZone): Int {
        val remoteTime = RemoteTime.getInstance(context)
        if (!remoteTime.hasTime()) {
            return 0
        }
        // The day is taken from the remote time, not from the device clock.
        return getExtraTimeAt(remoteTime.currentTime, zone)
    }

    /**
     * Returns the last use duration of this category for the day of the given time.
     *
     * @param zone The time zone in which the day is determined.
     * @return The last use duration if the last use was on that day, else 0.
     */
    fun getUsedTimeAt(zone: TimeZone, time: Long): Int {
        return getUsedTimeOn(
            TimeUtil.formatDate(time, zone)
        )
    }

    /**
     * Returns the extra time granted to this category for the day of the given time.
     *
     * @param time The timestamp.
     * @param zone The time zone in which the day is determined.
     * @return The extra time if the last use was on that day, else 0.
     */
    fun getExtraTimeAt(time: Long, zone: TimeZone): Int {
        val day = TimeUtil.formatDate(time, zone)
        // Extra time counts only on the exact day stored in dayLastUse. A stored time from a
        // previous day yields 0.
        if (TextUtils.equals(day, this.dayLastUse)) {
            // Negative or missing extra time gives 0. For example, -5 gives 0 and 15 gives 15.
            return extraTime?.coerceAtLeast(0) ?: 0
        }
        return 0
    }

    /**
     * Returns the last use duration of the category for a certain date.
     *
     * @param date The date to query
     * @return The last use duration if the last use was at that date, else 0.
     */
    private fun getUsedTimeOn(date: String): Int {
        if (TextUtils.equals(date, this.dayLastUse)) {
            // Negative or missing durations are clamped to 0, so callers never see a value below
            // zero.
            return lastUseDuration?.coerceAtLeast(0) ?: 0
        }
        return 0
    }

    companion object {
        /**
         * Parses a category from a JSON reader.
         */
        fun parse(reader: JsonReader): Category {
            var title: String? = null
            var apps: List<String>? = null
            var dayOfLastUse: String? = null
            var durationOfLastUse: Int? = null
            var extraTime: Int? = null
            var temporarilyBlocked: Boolean? = null
            var timeConfiguration: TimeConfiguration? = null
            reader.beginObject()
            while (reader.hasNext()) {
                // Unknown keys are skipped. If a key repeats, its last value wins.
                when (reader.nextName()) {
                    "title" -> {
                        title = reader.nextString()
                    }

                    "apps" -> {
                        // The parsed list keeps the stored order and any duplicate app entries.
                        reader.beginArray()
                        val appList = mutableListOf<String>()
                        while (reader.hasNext()) {
                            appList.add(reader.nextString())
                        }
                        reader.endArray()
                        apps = appList
                    }

                    "day_last_use" -> {
                        dayOfLastUse = reader.nextString()
                    }

                    "last_use_duration" -> {
                        durationOfLastUse = reader.nextInt()
                    }

                    "extra_time" -> {
                        extraTime = reader.nextInt()
                    }

                    "block_temporarily" -> {
                        temporarilyBlocked = reader.nextBoolean()
                    }

                    "time_configuration" -> {
                        timeConfiguration = TimeConfiguration.parse(reader)
                    }

                    else -> {
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            // Missing title, apps or time_configuration makes the !! below throw a
            // NullPointerException. The other fields may stay null.
            return Category(
                title!!,
                apps!!,
                dayOfLastUse,
                durationOfLastUse,
                extraTime,
                temporarilyBlocked,
                timeConfiguration!!
            )
        }
    }
}
