/*
 * Keeps the set of live widget ids in AppSettings and fills each widget's list through
 * TimesWidgetService. onUpdate adds ids and binds the adapter, onDeleted drops ids, and onDisabled
 * clears the set. Every broadcast also refreshes restrictions.
 */
package software.pelterel.kindersicherung.ui.widget

import android.annotation.TargetApi
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.service.child.RestrictionScheduler

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class TimesWidgetProvider : AppWidgetProvider() {
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Edits a copy, then writes the whole set back through the setter.
        val ids = HashSet(AppSettings[context].widgetIds)
        for (i in appWidgetIds)ids.remove(i)
        AppSettings[context].widgetIds = ids
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context) {
        AppSettings[context].widgetIds = HashSet()
    }

    override fun onEnabled(context: Context) {
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The refresh runs after super has dispatched to the callbacks, for any intent, including
        // intents that match none of them.
        super.onReceive(context, intent)
        RestrictionScheduler.refreshRestrictions(context)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val ids = HashSet(AppSettings[context].widgetIds)
        var added = false
        // add is called before the or, so it is never skipped: stored {3} with ids [3, 5] writes
        // {3, 5}, and ids [3] write nothing.
        for (i in appWidgetIds)added = ids.add(i) || added
        if (added)AppSettings[context].widgetIds = ids
        for (i in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.layout_widget)
            // The overload without a widget id needs API 14, and older versions use the one that
            // takes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) views.setRemoteAdapter(android.R.id.list,Intent(context,TimesWidgetService::class.java))else views.setRemoteAdapter(i,android.R.id.list,Intent(context,TimesWidgetService::class.java))
            views.setEmptyView(android.R.id.list, android.R.id.empty)
            appWidgetManager.updateAppWidget(i, views)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
