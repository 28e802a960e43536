package software.pelterel.kindersicherung.service.child

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.schedule.DayConfiguration
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import software.pelterel.kindersicherung.ui.lock.LockActivity
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RestrictionServiceTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    private fun childDeviceWith(category: String, minutesADay: Int, app: String) {
        AppSettings.get(context).role = AppSettings.UserRole.child
        AppSettings.get(context).childSettings.setAcceptLocalTime(true)
        // the daily limit is kept in milliseconds
        val rules = TimeConfiguration(List(7) { DayConfiguration(maxTime = minutesADay * 60000) })
        Executors.newSingleThreadExecutor().submit {
            val database = AppDatabaseHolder.getDatabase(context)
            val id = database.categoryDao().insert(CategoryItem(0, category, rules.serialize(), null, null, null, null))
            database.categoryAppDao().insert(CategoryAppItem(0, app, id.toInt()))
        }.get()
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
    }

    private fun inForeground(app: String) {
        shadowOf(context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).addEvent(
            app, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND
        )
    }

    // the service polls the foreground app every 100 ms on its own thread
    private fun nextStartedActivity(): Intent? {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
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
        service.stopMonitoring()

        assertEquals(LockActivity::class.java.name, lock?.component?.className)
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
}
