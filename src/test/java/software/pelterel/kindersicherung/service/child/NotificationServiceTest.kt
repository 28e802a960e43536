/*
 * Checks that NotificationService replaces the notifications of apps whose daily time is used up.
 * childFiltersNotificationsOf makes the device a child with local time accepted and filtering on,
 * and stores a category whose every day has the given limit with the app in it. posted builds the
 * service, hands it a StatusBarNotification on a worker thread and looks for an active
 * notification tagged with the package name. A limit of 0 yields a placeholder with the
 * replacement title, while 60 minutes leaves nothing posted.
 */
package software.pelterel.kindersicherung.service.child

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import android.service.notification.StatusBarNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.schedule.DayConfiguration
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    private fun childFiltersNotificationsOf(app: String, minutesADay: Int) {
        AppSettings.get(context).role = AppSettings.UserRole.child
        AppSettings.get(context).childSettings.setAcceptLocalTime(true)
        AppSettings.get(context).childSettings.filterNotifications = true
        // The limit is kept in milliseconds: 60 minutes becomes 3,600,000, and 0 allows no time at
        // all.
        val rules = TimeConfiguration(List(7) { DayConfiguration(maxTime = minutesADay * 60000) })
        // get() blocks until the category and app rows are written, so the service sees them when
        // the notification arrives.
        Executors.newSingleThreadExecutor().submit {
            val database = AppDatabaseHolder.getDatabase(context)
            val id = database.categoryDao().insert(CategoryItem(0, "Games", rules.serialize(), null, null, null, null))
            database.categoryAppDao().insert(CategoryAppItem(0, app, id.toInt()))
        }.get()
    }

    private fun posted(app: String): StatusBarNotification? {
        val notification = Notification.Builder(context, "status").setContentTitle("New level").build()
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        Executors.newSingleThreadExecutor().submit {
            // The posted notification comes from the given package with tag null and id 7 under
            // this process's uid and user, and it is delivered off the main thread.
            service.onNotificationPosted(StatusBarNotification(app, app, 7, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, 0))
        }.get()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The replacement is recognised by its tag equal to the package name; null means nothing
        // was posted for that app.
        return shadowOf(manager).activeNotifications.firstOrNull { it.tag == app }
    }

    @Test
    fun aNotificationOfAnAppWhoseTimeIsUpIsReplaced() {
        childFiltersNotificationsOf("com.example.game", 0)
        val placeholder = posted("com.example.game")!!
        assertEquals(context.getString(R.string.notification_replacement_message),
            placeholder.notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun aNotificationOfAnAppWithTimeLeftStays() {
        childFiltersNotificationsOf("com.example.game", 60)
        assertNull(posted("com.example.game"))
    }
}
