/*
 * Builds localized display strings from app resources for int millisecond durations, daily time
 * windows given as minutes since midnight, weekday selections and absolute timestamps. getInstance
 * creates the shared instance when none exists, and the instance keeps only the application
 * context. The four window formatters share one conversion, and both remaining-time formatters
 * build on formatDuration.
 */
package software.pelterel.kindersicherung.util;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import software.pelterel.kindersicherung.R;
import software.pelterel.kindersicherung.schedule.TimeArea;

public class TimeFormatter
{
    private static final Object instanceLock = new Object();
    private static TimeFormatter instance = null;

    private final Resources resources;
    private final Context context;

    private TimeFormatter(Context context)
    {
        this.context = context.getApplicationContext();
        this.resources = this.context.getResources();
    }

    public static TimeFormatter getInstance(Context context)
    {
        // A null context is rejected even when an instance already exists.
        if (context == null)
        {
            throw new NullPointerException();
        }
        else if (instance == null)
        {
            synchronized (instanceLock)
            {
                instance = new TimeFormatter(context);
            }
        }

        return instance;
    }

    public String formatDays(int days)
    {
        // The count both picks the plural form and fills the number into the text.
        return resources.getQuantityString(R.plurals.days_short, days, days);
    }

    public String formatHours(int hours)
    {
        return resources.getQuantityString(R.plurals.hours_short, hours, hours);
    }

    public String formatMinutes(int minutes)
    {
        return resources.getQuantityString(R.plurals.minutes_short, minutes, minutes);
    }

    public String formatRemaining(int remaining)
    {
        // Zero and negative amounts both give the time-over text.
        if (remaining > 0)
        {
            return resources.getString(R.string.time_remaining, formatDuration(remaining));
        }
        else
        {
            return resources.getString(R.string.time_over);
        }
    }

    public String formatDuration(int duration)
    {
        // Negative durations map to the none text and zero to the never text, before any
        // arithmetic.
        if (duration < 0)
        {
            return resources.getString(R.string.none);
        }
        else if (duration == 0)
        {
            return resources.getString(R.string.never);
        }
        else if ((duration % (24 * 60 * 60 * 1000)) == 0)
        {
            // Exact multiples of 86,400,000 ms print as days, so 172,800,000 gives 2 days, while
            // 90,000,000 (25 hours) falls through to hours.
            return formatDays(duration / (24 * 60 * 60 * 1000));
        }
        else
        {
            // Hours are total hours, not wrapped at 24, while minutes are within the hour and
            // seconds are dropped: 5,400,000 ms gives 1 hour and 30 minutes, and 90,000,000 gives
            // 25 hours.
            final int minutes = (duration / 60000) % 60;
            final int hours = duration / 3600000;

            if ((minutes != 0) && (hours != 0))
            {
                return resources.getString(R.string.hours_and_minutes, formatHours(hours), formatMinutes(minutes));
            }
            else if (minutes != 0)
            {
                return formatMinutes(minutes);
            }
            else if (hours != 0)
            {
                return formatHours(hours);
            }
            else
            {
                // Positive durations under one minute reach this branch, for example 30,000 ms.
                return resources.getString(R.string.empty);
            }
        }
    }

    public String formatRemainingTime(int timeRemaining)
    {
        // Same split as formatRemaining, but with different string resources.
        if (timeRemaining <= 0)
        {
            return resources.getString(R.string.remaining_time_over);
        }
        else
        {
            return resources.getString(R.string.remaining_time, formatDuration(timeRemaining));
        }
    }

    public String formatTimeSpan(TimeArea area)
    {
        if (area == null)
        {
            return null;
        }
        else
        {
            final DateFormat f = android.text.format.DateFormat.getTimeFormat(context);
            // Minutes since midnight become milliseconds after the epoch, and formatting them in
            // UTC shows that offset as a clock time in any device zone. Start minute 450 becomes
            // 27,000,000 ms and shows as half past seven, in the device's 12 or 24 hour style.
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return resources.getString(R.string.time_span_hour, f.format(new Date(area.getStartMinute() * 1000 * 60)), f.format(new Date(area.getEndMinute() * 1000 * 60)));
        }
    }

    public String formatTimeRange(TimeArea area)
    {
        if (area == null)
        {
            return null;
        }
        else
        {
            final DateFormat f = android.text.format.DateFormat.getTimeFormat(context);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Same as formatTimeSpan except for the string resource that wraps the two times.
            return resources.getString(R.string.time_range_hour, f.format(new Date(area.getStartMinute() * 1000 * 60)), f.format(new Date(area.getEndMinute() * 1000 * 60)));
        }
    }

    public String formatTimeSpanOnDays(int validDays, TimeArea area)
    {
        if (area == null)
        {
            return null;
        }
        else
        {
            final DateFormat f = android.text.format.DateFormat.getTimeFormat(context);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Adds the day name that TimeUtil derives from validDays as a third format argument.
            return resources.getString(R.string.on_span, f.format(new Date(area.getStartMinute() * 1000 * 60)), f.format(new Date(area.getEndMinute() * 1000 * 60)), TimeUtil.INSTANCE.dayName(validDays, resources));
        }
    }

    public String formatTimeRangeOnDays(int validDays, TimeArea area)
    {
        if (area == null)
        {
            return null;
        }
        else
        {
            final DateFormat f = android.text.format.DateFormat.getTimeFormat(context);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Like formatTimeSpanOnDays, but using the range resource instead of the span one.
            return resources.getString(R.string.on_range, f.format(new Date(area.getStartMinute() * 1000 * 60)), f.format(new Date(area.getEndMinute() * 1000 * 60)), TimeUtil.INSTANCE.dayName(validDays, resources));
        }
    }

    public String formatDateTimeText(long utcTime, TimeZone zone)
    {
        // formatDateTime output, wrapped in the label_text resource.
        return formatLabel(formatDateTime(utcTime, zone));
    }

    public String formatWeekdays(int validWeekdays)
    {
        return resources.getString(R.string.on_weekdays, TimeUtil.INSTANCE.dayName(validWeekdays, resources));
    }

    public String formatNone()
    {
        return resources.getString(R.string.none);
    }

    public String formatLabel(String labelText)
    {
        return resources.getString(R.string.label_text, labelText);
    }

    public String formatDateTime(long utcTime, TimeZone zone)
    {
        if (zone == null)
        {
            zone = TimeZone.getDefault();
        }

        Date date = new Date(utcTime);
        // Fresh format objects per call follow the device's current date order and 12/24-hour
        // setting, and both get the same zone so date and time agree.
        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        dateFormat.setTimeZone(zone);
        timeFormat.setTimeZone(zone);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
