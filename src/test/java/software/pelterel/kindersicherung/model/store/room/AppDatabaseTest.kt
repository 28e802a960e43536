/*
 * Exercises the Room database through its DAOs: categories with their apps, child devices with
 * hiding and pending changes, the upload queue, allowed contacts, clearing every table, and
 * migration from a hand-built version-1 SQLite file. Every DAO call goes through db, which runs it
 * on one background thread and blocks until the result comes back. LiveData queries are observed
 * by awaitValue, which pumps the Robolectric main looper until the expected value arrives. Each
 * test works on whatever AppDatabaseHolder returns for the application context.
 */
package software.pelterel.kindersicherung.model.store.room

import software.pelterel.kindersicherung.AppTest
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.model.store.room.entities.AllowedContactItem
import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem
import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceItem
import software.pelterel.kindersicherung.model.store.room.entities.UploadConfigChange
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest : AppTest() {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A single thread, so calls from one test run in the order they were submitted; stopBackground
     * shuts it down after each test.
     */
    private val background = Executors.newSingleThreadExecutor()

    // Room refuses the main thread, as the app's callers do; each call runs where theirs do.
    private fun <T> db(block: AppDatabase.() -> T): T =
        background.submit<T> { AppDatabaseHolder.getDatabase(context).block() }.get()

    /**
     * observeForever makes the LiveData active so its query runs. The loop idles the main looper
     * until the value equals expected or five seconds pass, then returns the last value anyway, so
     * a timeout shows up as a failed assertion with the actual value. value!! throws if nothing
     * was ever emitted.
     */
    private fun <T> LiveData<T>.awaitValue(expected: T): T {
        observeForever { }
        val end = System.currentTimeMillis() + 5000
        while (value != expected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value!!
    }

    @After
    fun stopBackground() {
        background.shutdown()
    }

    @Test
    fun categoriesAreCreatedRenamedChangedAndRemovedWithTheirApps() {
        // insert returns the new row id as a Long, which the other calls take as an Int category
        // id.
        val id = db { categoryDao().insert(CategoryItem.createDefault("Games")) }.toInt()
        db {
            categoryAppDao().insert(CategoryAppItem(0, "com.example.game", id))
            categoryDao().rename("Games", "Play")
            categoryDao().updateTimeLimits(id, "{}")
            categoryDao().updateBlocked(id, true)
            categoryDao().updateExtraTime(id, 600000)
            categoryDao().updateLastUse(id, "12-12-2026", 42)
        }

        assertNull(db { categoryDao().getByName("Games") })
        // The expected item shows where each update lands: "{}" from updateTimeLimits, the date
        // and 42 from updateLastUse, 600000 from updateExtraTime and true from updateBlocked,
        // under the new name.
        assertEquals(CategoryItem(id, "Play", "{}", "12-12-2026", 42, 600000, true), db { categoryDao().getByName("Play") })
        assertEquals(id, db { categoryAppDao().findByPackageName("com.example.game") }!!.categoryId)

        db {
            // Both deletes share one transaction, and the category's app rows go before the
            // category itself.
            runInTransaction {
                categoryAppDao().deleteByCategoryId(id)
                categoryDao().deleteById(id)
            }
        }
        assertEquals(listOf<CategoryItem>(), db { categoryDao().findAll() })
        assertEquals(listOf<CategoryAppItem>(), db { categoryAppDao().findAll() })
    }

    @Test
    fun hiddenDevicesLeaveTheListUntilUnhiddenAndPendingChangesAreDrained() {
        db {
            childDeviceDao().insert(ChildDeviceItem(0, "a", "{}", "change", null, null, null))
            childDeviceDao().insert(ChildDeviceItem(0, "b", "{}", null, null, null, null))
            childDeviceDao().hideDevice("a")
        }
        assertEquals(1, db { childDeviceDao() }.countHiddenDevices().awaitValue(1))
        val visible = db { childDeviceDao() }.observeVisible()
        // The expected list is read back through findById, so the comparison covers the whole
        // entity and not just the id.
        assertEquals(listOf("b"), visible.awaitValue(listOf(db { childDeviceDao().findById("b")!! })).map { it.deviceId })

        db { childDeviceDao().unhideAllDevices() }
        // After unhiding, the observed list must match findAll, which here holds both devices.
        assertEquals(2, visible.awaitValue(db { childDeviceDao().findAll() }).size)

        assertEquals("a", db { childDeviceDao().firstPending() }!!.deviceId)
        db { childDeviceDao().removePending("a") }
        assertNull(db { childDeviceDao().firstPending() })

        db {
            childDeviceDao().updateDeviceStatus("b", "{\"name\":\"b\"}")
            childDeviceDao().deleteByDeviceIds(listOf("a"))
        }
        assertEquals(listOf("b"), db { childDeviceDao().findAllDeviceIds() }.map { it.deviceId })
        assertEquals("{\"name\":\"b\"}", db { childDeviceDao().findById("b") }!!.deviceStatus)
    }

    @Test
    fun uploadQueueSendsEachChangeOnceAndReplacesByItsSequenceNumber() {
        db {
            uploadConfigChangeDao().insert(UploadConfigChange(1, "a", "x", "{}", false))
            uploadConfigChangeDao().insert(UploadConfigChange(2, "b", "y", "{}", false))
            // Sequence number 2 is inserted twice: findUnsent then yields only "z", so the second
            // insert replaced the first, and number 1 is gone from the queue because it was marked
            // sent.
            uploadConfigChangeDao().insert(UploadConfigChange(2, "b", "z", "{}", false))
            uploadConfigChangeDao().markAsSent(listOf(1))
        }
        assertEquals(listOf("z"), db { uploadConfigChangeDao().findUnsent() }.map { it.encryptedChange })

        val sent = db { uploadConfigChangeDao().findByIds(listOf(1)) }
        // Copying the sent row with wasSent = false and writing it through updateAll puts sequence
        // 1 back into the unsent queue. The result is sorted because findUnsent's order is not
        // asserted.
        db { uploadConfigChangeDao().updateAll(sent.map { it.copy(wasSent = false) }) }
        assertEquals(listOf(1L, 2L), db { uploadConfigChangeDao().findUnsent() }.map { it.sequenceNumber }.sorted())
        assertEquals(listOf(2L), db { uploadConfigChangeDao().findByTargetDeviceId("b") }.map { it.sequenceNumber })
    }

    @Test
    fun allowedContactsSortByNameIgnoringCaseAndAllTablesClear() {
        val contacts = db {
            allowedContactDao().insert(AllowedContactItem(0, "bert", "2"))
            allowedContactDao().insert(AllowedContactItem(0, "Anna", "1"))
            allowedContactDao()
        }.observeAll()
        // The expected ids assume an empty table numbered from 1 in insert order, so bert gets 1
        // and Anna 2. The list still puts Anna first, so case is ignored when sorting.
        val anna = AllowedContactItem(2, "Anna", "1")
        val bert = AllowedContactItem(1, "bert", "2")
        assertEquals(listOf(anna, bert), contacts.awaitValue(listOf(anna, bert)))

        db {
            allowedContactDao().deleteById(anna.id)
            // A category is added so that clearAllTables has rows to remove beyond the contacts
            // table.
            categoryDao().insert(CategoryItem.createDefault("Games"))
        }
        assertEquals(listOf(bert), contacts.awaitValue(listOf(bert)))

        db { clearAllTables() }
        assertEquals(listOf<CategoryItem>(), db { categoryDao().findAll() })
    }

    @Test
    fun aVersionOneDatabaseIsMigratedAndKeepsItsCategories() {
        // Writes data.db by hand with the version-1 tables and user_version 1 before the first db
        // call in this test, so opening it through Room has to migrate.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("data.db").apply { parentFile!!.mkdirs() }, null).apply {
            execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, time_configuration TEXT, last_use TEXT, last_use_duration INTEGER)")
            execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, category_id INTEGER)")
            execSQL("INSERT INTO categories (_id, title) VALUES (3, 'Games')")
            execSQL("INSERT INTO apps (package, category_id) VALUES ('com.example.game', 3)")
            version = 1
            close()
        }

        // The old row's null time_configuration comes back as an empty string, and the columns
        // that version 1 lacks read as null.
        assertEquals(CategoryItem(3, "Games", "", null, null, null, null), db { categoryDao().findById(3) })
        assertEquals(3, db { categoryAppDao().findByPackageName("com.example.game") }!!.categoryId)
        // The upload queue table exists after migration and is empty.
        assertEquals(listOf<UploadConfigChange>(), db { uploadConfigChangeDao().findUnsent() })
    }
}
