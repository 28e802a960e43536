/*
 * Serves restriction state and edits for the device itself, acting directly on the local database
 * and child settings. One process-wide instance comes from obtain. start and stop are
 * reference-counted under the companion's lock, so the base Manager is started by the first caller
 * and stopped by the last. Edits return false only when a named category is missing or, for extra
 * time, the day check fails. Multi-step edits run in one database transaction.
 */
package software.pelterel.kindersicherung.manage.policy

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import java.util.TimeZone
import java.util.concurrent.Callable
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import software.pelterel.kindersicherung.exemptions.ChildProfile
import software.pelterel.kindersicherung.exemptions.ChildStatusHolder
import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.manage.local.source.AppUsageSource
import software.pelterel.kindersicherung.model.store.room.AppDatabase
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem
import software.pelterel.kindersicherung.service.child.SuspendDispatcher
import software.pelterel.kindersicherung.util.RandomCodeGenerator
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeUtil
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.prefs.ChildSettings

class LocalRestrictionManager private constructor(private val context: Context) : Manager() {
    private val database: AppDatabase = AppDatabaseHolder.getDatabase(context)
    private val settings: ChildSettings = AppSettings.get(context).childSettings
    private val childStatus: LiveData<ChildProfile> = ChildStatusHolder.liveStatus(context)
    private val usage: LiveData<AppBlockList> =
        AppUsageSource.getUsageLiveData(
            AppDatabaseHolder.getDatabase(context)
        )
    /**
     * Counts start calls not yet matched by stop and is guarded by the companion lock. Example:
     * start, start gives 2 and calls super.start once; two stops bring it back to 0 and call
     * super.stop on the second.
     */
    private var refCount: Int = 0

    companion object Factory {
        @Volatile private var instance: LocalRestrictionManager? = null
        private val lock = Any()

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check stops two racing threads from both constructing one. The application
         * context is kept so the singleton holds no Activity.
         */
        fun obtain(context: Context): LocalRestrictionManager {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        val applicationContext = context.applicationContext
                        instance = LocalRestrictionManager(applicationContext)
                    }
                }
            }
            return instance!!
        }

        /**
         * Twenty-character string from RandomCodeGenerator, used as a temporary category name
         * during renames.
         */
        private fun randomToken(): String {
            return RandomCodeGenerator.randomString(20)
        }
    }
    override val isEnabled: Boolean
        get() = true

    override val disabledUntil: Long
        get() = settings.disabledUntil

    override val status: LiveData<ChildProfile>
        get() = childStatus

    override val categories: LiveData<AppBlockList>
        get() = usage

    override val mode: Manager.Mode
        get() = Manager.Mode.local

    /**
     * Reads childSettings afresh through AppSettings on each call rather than using the cached
     * settings field.
     */
    override val blockedUntil: Long
        get() = AppSettings.get(context).childSettings.blockedUntil

    override val timeZone: TimeZone
        get() = settings.getTimeZone()

    override fun start() {
        synchronized(lock) {
            if (refCount++ == 0) {
                super.start()
            }
        }
    }

    override fun stop() {
        synchronized(lock) {
            if (refCount-- == 1) {
                super.stop()
            }
        }
    }

    override fun setTimeZone(timeZone: TimeZone): Boolean {
        AppSettings.get(context).childSettings.setTimeZone(timeZone);
        return true;
    }

    override fun setDisabledUntil(disabledUntil: Long): Boolean {
        settings.disabledUntil = disabledUntil
        return true
    }

    override fun setBlockedUntil(blockedUntil: Long): Boolean {
        AppSettings.get(context).childSettings.blockedUntil = blockedUntil
        return true
    }

    /**
     * Returns true regardless of whether any row matched the package name.
     */
    override fun removePackage(packageName: String): Boolean {
        database.categoryAppDao().deleteByPackageName(packageName)
        return true
    }

    override fun addCategory(categoryName: String): Boolean {
        database.categoryDao().insert(
            CategoryItem.createDefault(
                categoryName
            )
        )

        return true;
    }

    override fun assignPackage(category: String, packageName: String): Boolean {
        // Returns false without touching the database when no category has this name.
        val id = findCategoryId(category)
        if (id != null) {
            // An app belongs to one category, so it leaves the one it was in.
            database.runInTransaction {
                database.categoryAppDao().deleteByPackageName(packageName)
                database.categoryAppDao()
                    .insert(
                        CategoryAppItem(
                            0,
                            packageName,
                            id
                        )
                    )
            }
            SuspendDispatcher.endSuspendApp(context, packageName)
            return true
        }
        return false
    }

    override fun removeCategory(categoryName: String): Boolean {
        val id = findCategoryId(categoryName)
        if (id != null) {
            // App rows are removed before the category row, both in one transaction, so no
            // assignment is left pointing at a deleted category id.
            database.runInTransaction {
                database.categoryAppDao().deleteByCategoryId(id)
                database.categoryDao().deleteById(id)
            }
            return true
        }
        return false
    }

    override fun setTimeConfiguration(
        category: String,
        timeConfiguration: TimeConfiguration
    ): Boolean {
        val id = findCategoryId(category)
        if (id != null) {
            // The configuration is stored in its serialized form under the category id.
            database.categoryDao().updateTimeLimits(id, timeConfiguration.serialize())
            return true
        }
        return false
    }

    override fun setBlocked(category: String, blocked: Boolean): Boolean {
        val id = findCategoryId(category)
        if (id != null) {
            database.categoryDao().updateBlocked(id, blocked)
            return true
        }
        return false
    }

    override fun setExtraTime(category: String, currentDay: String, extraTime: Int): Boolean {
        // Refuses when RemoteTime has no time or when currentDay is not today's string, so extra
        // time can only be set for the current day.
        if (!RemoteTime.getInstance(context)
                .hasTime() || !TextUtils.equals(currentDay, TimeUtil.todayString(context))
        ) {
            return false
        }
        // The lookup and the updates share one transaction, and the Callable's boolean becomes the
        // return value, which is false for an unknown category name.
        return database.runInTransaction(Callable<Boolean> {
            val categoryItem = database.categoryDao().getByName(category)
            if (categoryItem != null) {
                database.categoryDao().updateExtraTime(categoryItem.id, extraTime)
                // Example: dayLastUse still holds an earlier day while currentDay is today, so the
                // last-use record is moved to currentDay with 0.
                if (categoryItem.dayLastUse != currentDay) {
                    database.categoryDao().updateLastUse(categoryItem.id, currentDay, 0)
                }
                return@Callable true
            }
            return@Callable false
        })
    }

    override fun renameCategories(fromToMap: Map<String, String>): Boolean {
        // The detour matters because rename keys on the current name. For {A: B, B: A}, renaming A
        // straight to B would make B ambiguous before B itself is renamed. With the detour, A
        // becomes r1 and B becomes r2, then r1 becomes B and r2 becomes A.
        database.runInTransaction {
            // Every category first gets a temporary random name, then its target name
            val randomNames = mutableMapOf<String, String>()
            for (categoryName in fromToMap.keys) {
                val randomCategoryName = randomToken()
                database.categoryDao().rename(categoryName, randomCategoryName)
                randomNames[categoryName] = randomCategoryName
            }
            for (categoryName in fromToMap.keys) {
                database.categoryDao()
                    .rename(randomNames[categoryName]!!, fromToMap[categoryName]!!)
            }
        }
        return true
    }

    /**
     * Yields the id of the category that getByName returns for this name, or null when there is
     * none.
     */
    private fun findCategoryId(categoryName: String): Int? {
        val categoryItem = database.categoryDao().getByName(categoryName)
        if (categoryItem != null) {
            return categoryItem.id
        }
        return null
    }
}
