package software.pelterel.kindersicherung.configuration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.category.Category
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.manage.policy.LocalRestrictionManager
import software.pelterel.kindersicherung.schedule.DayConfiguration
import software.pelterel.kindersicherung.schedule.TimeArea
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import java.io.StringReader
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ConfigurationDifferenceTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Day 2 blocked from 20:00 to 23:00, kept as minutes of the day: 1200 to 1380.
     */
    private val evenings = TimeConfiguration().withDay(2, DayConfiguration(blockedTimes = listOf(TimeArea(20 * 60, 23 * 60))))
    private val categories = AppBlockList(mapOf(
        "Games" to Category("Games", listOf("com.example.game", "com.example.chess"), "11-12-2026", 40 * 60000, null, null, evenings),
        "Learn" to Category("Learn", listOf("com.example.maths")),
    ))
    private val difference = ConfigurationDifference(
        removedCategories = listOf("Learn"),
        renamedCategories = mapOf("Games" to "Play"),
        newCategories = listOf("School"),
        assignedApps = mapOf("com.example.chess" to "School"),
        extraTimes = mapOf("Play" to 15 * 60000),
        date = "12-12-2026",
    )

    @Test
    fun aCategoryListTravelsInItsBucketUnchanged() {
        assertEquals(categories, BucketCodec.decodeCategories(BucketCodec.encodeCategories(categories)))
    }

    @Test
    fun aDifferenceTravelsAsJsonAndTurnsOneCategoryListIntoTheOther() {
        assertEquals(difference, ConfigurationDifference.fromJson(android.util.JsonReader(StringReader(difference.toJson()))))

        // Learn is removed, Games is renamed to Play and keeps its times, School is new and the
        // chess app moves to it.
        val result = difference.applyTo(categories)

        assertEquals(setOf("Play", "School"), result.categories.keys)
        assertEquals(listOf("com.example.game"), result.getCategory("Play")!!.apps)
        assertEquals(listOf("com.example.chess"), result.getCategory("School")!!.apps)
        assertEquals(evenings, result.getCategory("Play")!!.timeConfiguration)
        // extra time for another day starts that day's use at 0
        assertEquals(Triple("12-12-2026", 0, 15 * 60000), result.getCategory("Play")!!.let { Triple(it.dayLastUse, it.lastUseDuration, it.extraTime) })
    }

    @Test
    fun aDifferenceReplayedOnTheDeviceGivesTheSameCategories() {
        val device = LocalRestrictionManager.obtain(context)
        // The device is changed on another thread; get() waits for it and rethrows an assertion
        // failed inside, wrapped.
        val stored = Executors.newSingleThreadExecutor().submit<AppBlockList> {
            // First builds the same categories as above on the device, with no use data, then
            // replays the difference.
            assertTrue(ConfigurationDifference(newCategories = listOf("Games", "Learn"),
                assignedApps = mapOf("com.example.game" to "Games", "com.example.chess" to "Games", "com.example.maths" to "Learn"),
                timeConfigurations = mapOf("Games" to evenings)).applyTo(device))
            // Without the extra time and date only names, apps and times are compared.
            assertTrue(difference.copy(extraTimes = null, date = null).applyTo(device))
            AppBlockList.load(context, false)
        }.get()

        assertEquals(setOf("Play", "School"), stored.categories.keys)
        assertEquals(listOf("com.example.game"), stored.getCategory("Play")!!.apps)
        assertEquals(listOf("com.example.chess"), stored.getCategory("School")!!.apps)
        assertEquals(evenings, stored.getCategory("Play")!!.timeConfiguration)
    }
}
