/*
 * Tests the home screen widget. Its view factory lists each category with its time left today,
 * read from the database on a worker thread. The provider keeps the ids of placed widgets in the
 * app settings and drops deleted ones.
 */
package software.pelterel.kindersicherung.ui.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.schedule.DayConfiguration
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import software.pelterel.kindersicherung.util.TimeFormatter
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class TimesWidgetTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theWidgetListsEachCategoryWithTheTimeLeftToday() {
        AppSettings.get(context).childSettings.setAcceptLocalTime(true)
        // Each of the 7 days allows 60 * 60000 ms, which is one hour.
        val hourADay = TimeConfiguration(List(7) { DayConfiguration(maxTime = 60 * 60000) })
        val factory = Robolectric.buildService(TimesWidgetService::class.java).create().get().onGetViewFactory(Intent())
        // The inserts and the factory calls run on a separate thread and are awaited with `get()`;
        // Room refuses queries on the main thread by default.
        val rows = Executors.newSingleThreadExecutor().submit<List<Pair<String, String>>> {
            val categories = AppDatabaseHolder.getDatabase(context).categoryDao()
            categories.insert(CategoryItem(0, "Games", hourADay.serialize(), null, null, null, null))
            categories.insert(CategoryItem.createDefault("Phone"))
            factory.onDataSetChanged()
            (0 until factory.count).map { position ->
                val row = factory.getViewAt(position).apply(context, FrameLayout(context))
                row.findViewById<TextView>(R.id.title).text.toString() to row.findViewById<TextView>(R.id.subtitle).text.toString()
            }
        }.get()

        val formatter = TimeFormatter.getInstance(context)
        // "Games" has its whole hour left, and the default category "Phone" shows the formatter's
        // "none" text.
        assertEquals(listOf("Games" to formatter.formatRemaining(60 * 60000), "Phone" to formatter.formatNone()), rows)
    }

    @Test
    fun theWidgetsOnTheHomeScreenAreRemembered() {
        // placing two widgets on the home screen updates the provider with their ids
        val ids = shadowOf(AppWidgetManager.getInstance(context)).createWidgets(TimesWidgetProvider::class.java, R.layout.layout_widget, 2)
        assertEquals(ids.toSet(), AppSettings.get(context).widgetIds)

        // Deleting the first id leaves only the second in the settings.
        TimesWidgetProvider().onDeleted(context, intArrayOf(ids[0]))
        assertEquals(setOf(ids[1]), AppSettings.get(context).widgetIds)
    }
}
