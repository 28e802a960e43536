package software.pelterel.kindersicherung.ui.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.service.child.UsageLimit
import software.pelterel.kindersicherung.util.TimeFormatter

/**
 * The rows of the times widget: each category with the time that remains of it today.
 */
class TimesWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = Rows(applicationContext)

    private class Rows(private val context: Context) : RemoteViewsFactory {
        private var rows: List<Pair<String, String>> = listOf()

        override fun onCreate() {}

        // The widget calls this where long work may run synchronously, so the database read and
        // the limits are computed here, not in getViewAt.
        override fun onDataSetChanged() {
            val formatter = TimeFormatter.getInstance(context)
            rows = AppDatabaseHolder.getDatabase(context).categoryDao().findAll().map { category ->
                val remaining = UsageLimit(category.id, context).getRemainingTime()
                // A remaining time of -1 is shown by formatNone instead of being formatted as a
                // time.
                category.title to if (remaining == -1) formatter.formatNone() else formatter.formatRemaining(remaining)
            }
        }

        override fun onDestroy() {}

        override fun getCount() = rows.size

        override fun getViewAt(position: Int) = RemoteViews(context.packageName, R.layout.layout_widget_item).apply {
            setTextViewText(R.id.title, rows[position].first)
            setTextViewText(R.id.subtitle, rows[position].second)
        }

        override fun getLoadingView(): RemoteViews? = null

        override fun getViewTypeCount() = 1

        // Ids are only positions, which is why hasStableIds is false.
        override fun getItemId(position: Int) = position.toLong()

        override fun hasStableIds() = false
    }
}
