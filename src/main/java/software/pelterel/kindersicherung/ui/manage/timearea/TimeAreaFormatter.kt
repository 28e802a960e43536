/*
 * Fills one row's two text fields with a TimeArea's start and end minutes, formatted as times of
 * day in the device's time format.
 */
package software.pelterel.kindersicherung.ui.manage.timearea

import java.util.Date
import java.util.TimeZone
import software.pelterel.kindersicherung.binding.ItemCardBinding
import software.pelterel.kindersicherung.schedule.TimeArea

object TimeAreaFormatter {

  fun bind(view: ItemCardBinding, timeArea: TimeArea) {
    val ctx = view.root
    val timeFormat = android.text.format.DateFormat.getTimeFormat(ctx.context).apply {
      // Minutes become milliseconds from the epoch, so formatting in UTC gives the plain time of
      // day. For example, 390 becomes 23,400,000 ms, shown as 06:30.
      timeZone = TimeZone.getTimeZone("UTC")
    }

    with(view) {
      // Start goes to the detail field and end goes to the name field.
      setDetail(timeFormat.format(Date((timeArea.startMinute * 1000 * 60).toLong())))
      setName(timeFormat.format(Date((timeArea.endMinute * 1000 * 60).toLong())))
    }
  }
}
