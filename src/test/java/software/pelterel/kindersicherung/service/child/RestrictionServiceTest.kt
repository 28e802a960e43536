/*
 * Runs RestrictionService against a child device set up through Robolectric shadows and checks
 * what it starts and posts. childDeviceWith stores a category and its app on a worker thread and
 * grants usage-stats access, and inForeground adds a move-to-foreground event. nextStartedActivity
 * advances the main looper in 100 ms steps for up to three seconds and returns the first activity
 * started. The tests cover locking for used-up time or a blocked area, no lock with time left or
 * while disabled, missing usage access, the boot broadcast, and a warning overlay before the lock.
 * Each test stops monitoring before it asserts.
 */
package software.pelterel.kindersicherung.service.child

import android.app.AppOpsManager
import android.app.Notification
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import software.pelterel.kindersicherung.receiver.DeviceAdminReceiver
import software.pelterel.kindersicherung.schedule.TimeArea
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
import software.pelterel.kindersicherung.ui.lock.LockActivity
import software.pelterel.kindersicherung.ui.overlay.OverlayService
import software.pelterel.kindersicherung.ui.permission.UsageStatsPermissionActivity
import software.pelterel.kindersicherung.util.TimeUtil
import java.time.Duration
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RestrictionServiceTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * By default every day gets the given limit. usedToday, when given, is stored as today's use
     * together with today's date, so it counts against today's limit; without it both values are
     * null.
     */
    private fun childDeviceWith(category: String, minutesADay: Int, app: String,
                                rules: TimeConfiguration = TimeConfiguration(List(7) { DayConfiguration(maxTime = minutesADay * 60000) }),
                                usedToday: Int? = null) {
        AppSettings.get(context).role = AppSettings.UserRole.child
        AppSettings.get(context).childSettings.setAcceptLocalTime(true)
        // the daily limit is kept in milliseconds
        Executors.newSingleThreadExecutor().submit {
            val database = AppDatabaseHolder.getDatabase(context)
            val id = database.categoryDao().insert(CategoryItem(0, category, rules.serialize(), usedToday?.let { TimeUtil.todayString(context) }, usedToday, null, null))
            database.categoryAppDao().insert(CategoryAppItem(0, app, id.toInt()))
        }.get()
        // Usage-stats access is granted so that the service can read the foreground event; the
        // usage-access test overrides it with MODE_IGNORED.
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
    }

    private fun inForeground(app: String) {
        // The event is dated one second in the past, so it already lies behind the current time
        // when the service queries events.
        shadowOf(context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).addEvent(
            app, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND
        )
    }

    // the service polls the foreground app every 100 ms on its own thread; the device's clock
    // moves on with the main looper
    private fun nextStartedActivity(): Intent? {
        // Returns null only after the full three seconds, so tests that expect no activity always
        // wait that long.
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            // idleFor moves the device clock 100 ms and runs the tasks that fall due, and the
            // sleep gives the service's own thread time to poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(context).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun anAppWhoseTimeIsUsedUpIsLocked() {
        childDeviceWith("Games", 0, "com.example.game")
        inForeground("com.example.game")

        val service = Robolectric.buildService(RestrictionService::class.java).create().get()
        val lock = nextStartedActivity()
        // Monitoring is stopped before the assertions so that the polling thread does not keep
        // running after the test.
        service.stopMonitoring()

        assertEquals(LockActivity::class.java.name, lock?.component?.className)
        // The lock intent names the locked app in its "package" extra.
        assertEquals("com.example.game", lock?.getStringExtra("package"))
    }

    @Test
    fun anAppWithTimeLeftIsNotLocked() {
        childDeviceWith("Games", 60, "com.example.game")
        inForeground("com.example.game")

        val service = Robolectric.buildService(RestrictionService::class.java).create().get()
        val started = nextStartedActivity()
        service.stopMonitoring()

        assertNull(started)
    }

    @Test
    fun whileTheProtectionIsDisabledAnAppWhoseTimeIsUpStaysOpenAndTheStatusIsPostedOnce() {
        childDeviceWith("Games", 0, "com.example.game")
        // Protection is off for the next hour (3,600,000 ms).
        AppSettings.get(context).childSettings.disabledUntil = System.currentTimeMillis() + 3600000
        inForeground("com.example.game")

        val service = Robolectric.buildService(RestrictionService::class.java).create().get()
        val started = nextStartedActivity()
        // The notification is read after the first three-second wait, and again after a second
        // wait; assertSame shows that the service did not post a new one in between.
        val shown = shadowOf(service).lastForegroundNotification
        assertNull(nextStartedActivity())
        val later = shadowOf(service).lastForegroundNotification
        service.stopMonitoring()

        assertNull(started)
        assertEquals(context.getString(R.string.notification_disabled_title),
            shown.extras.getString(Notification.EXTRA_TITLE))
        assertSame(shown, later)
    }

    @Test
    fun withoutUsageAccessTheStatusAsksForItAndItsScreenOpensTheSystemSetting() {
        childDeviceWith("Games", 60, "com.example.game")
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_IGNORED)

        val service = Robolectric.buildService(RestrictionService::class.java).create().get()
        val title = context.getString(R.string.notification_usage_stats_title)
        var asking: Notification? = null
        val end = System.currentTimeMillis() + 3000
        // Polls until the foreground notification carries the usage-stats title, or until three
        // seconds have passed.
        while (asking == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            asking = shadowOf(service).lastForegroundNotification?.takeIf { it.extras.getString(Notification.EXTRA_TITLE) == title }
            Thread.sleep(50)
        }
        service.stopMonitoring()

        // no screen of this machine handles the system's usage access setting
        val screen = Robolectric.buildActivity(UsageStatsPermissionActivity::class.java, shadowOf(asking!!.contentIntent).savedIntent).setup().get()
        screen.findViewById<View>(R.id.activity_foreground_app_permission_btn).performClick()
        // The button on the permission screen opens the system's usage access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun aBlockedTimeAreaLocksAtOnce() {
        // no daily limit, but blocked the whole day
        childDeviceWith("Games", 0, "com.example.game",
            TimeConfiguration(List(7) { DayConfiguration(maxTime = -1, blockedTimes = listOf(TimeArea(0, 24 * 60 - 1))) }))
        inForeground("com.example.game")

        val service = Robolectric.buildService(RestrictionService::class.java).create().get()
        val lock = nextStartedActivity()
        service.stopMonitoring()

        assertEquals(LockActivity::class.java.name, lock?.component?.className)
    }

    @Test
    fun aBootOnAProtectedChildDeviceCountsAsManipulationAndStartsTheService() {
        childDeviceWith("Games", 60, "com.example.game")
        // Both an active admin and rebootManipulation are set before the boot broadcast.
        shadowOf(context.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(ComponentName(context, DeviceAdminReceiver::class.java))
        AppSettings.get(context).childSettings.rebootManipulation = true

        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Idling the main looper delivers the broadcast, so the started service and the reboot
        // flag can be checked right after.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(RestrictionService::class.java.name, shadowOf(context).nextStartedService?.component?.className)
        assertTrue(AppSettings.get(context).childSettings.didReboot())
    }

    @Test
    fun anAppNearItsLimitIsWarnedOfTheTimeLeftThenLockedWhenItsCountedUseReachesTheLimit() {
        // a second of the ten minutes is left
        childDeviceWith("Games", 10, "com.example.game", usedToday = 10 * 60000 - 1000)
        inForeground("com.example.game")

        val service = Robolectric.buildService(RestrictionService::class.java).create().get()
        var overlay: Intent? = null
        val end = System.currentTimeMillis() + 3000
        // Pulls started services until OverlayService appears; takeIf discards any other service
        // taken from the queue.
        while (overlay == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            overlay = shadowOf(context).nextStartedService?.takeIf { it.component?.className == OverlayService::class.java.name }
            Thread.sleep(50)
        }
        // Only after the overlay does the test wait for the lock that follows once the counted use
        // reaches the limit.
        val lock = nextStartedActivity()
        service.stopMonitoring()

        assertTrue(overlay!!.getStringExtra("message")!!.isNotEmpty())
        assertEquals(LockActivity::class.java.name, lock?.component?.className)
    }
}
