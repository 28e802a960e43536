/*
 * Fills one schedule row. The start text is the day name. The end text is the formatted max
 * duration, followed by one line per blocked time area. Each area is formatted as a range when
 * specifyAllowedTimes is set, otherwise as a span.
 */
package software.pelterel.kindersicherung.ui.manage.schedule

import software.pelterel.kindersicherung.binding.TimeViewBinding
import software.pelterel.kindersicherung.schedule.DayConfiguration
import software.pelterel.kindersicherung.util.TimeFormatter
import software.pelterel.kindersicherung.util.TimeUtil

object DayBinder  {
    fun bind(view: TimeViewBinding, index: Int, dayConfiguration: DayConfiguration, specifyAllowedTimes: Boolean) {
        val context = view.root.context
        view.setStartText(TimeUtil.dayName(index, context))

        val builder = StringBuilder(TimeFormatter.getInstance(context).formatDuration(dayConfiguration.maxTime))
        for (ti in dayConfiguration.blockedTimes) {
            builder.append('\n')
            builder.append(if (specifyAllowedTimes) TimeFormatter.getInstance(context).formatTimeRange(ti) else TimeFormatter.getInstance(context).formatTimeSpan(ti))
        }
        view.setEndText(builder.toString())
        // Applies the new texts at once instead of on the next frame.
        view.executePendingBindings()
    }
}
