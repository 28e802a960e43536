/*
 * Holds one category's daily time limit and schedule and tracks usage for the package currently in
 * use. forPackage reuses, swaps or releases an instance as the package changes, and it flushes the
 * pending usage of any instance it drops. addUsage collects usage in memory and writes it to the
 * category row once a minute has built up or the day changes. Every day-dependent figure reads as
 * 0 while no trusted remote time exists.
 */
package software.pelterel.kindersicherung.service.child

import android.content.Context
import android.text.TextUtils
import software.pelterel.kindersicherung.model.store.room.AppDatabase
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeUtil
import java.util.Date

/**
 * Encapsulates time usage limits
 * Also supports tracking usage time
 */
class UsageLimit(categoryId: Int, context: Context) {

    val categoryId: Int
    private val appContext: Context
    private val remoteTime: RemoteTime

    private val category: CategoryItem
    val categoryName: String?
    val timeConfiguration: TimeConfiguration

    /**
     * The day string that storedUsage and extraTime belong to; they count only while it equals
     * today's string.
     */
    private var dayKey: String?
    private var storedUsage: Int
    /**
     * Milliseconds added since the last write; storedUsage holds the written total for dayKey.
     */
    private var pendingUsage = 0
    private var extraTime: Int
    var isBlocked: Boolean
        private set

    private var packageName: String? = null

    companion object Factory {
        fun forPackage(
            packageName: String?,
            current: UsageLimit?,
            context: Context
        ): UsageLimit? {
            if (packageName == null) {
                release(current)
                return null
            }
            // The same package keeps the same instance, so its unwritten pending usage survives.
            if (current != null && TextUtils.equals(current.packageName, packageName))
                return current

            var categoryId = findCategoryId(packageName, context)
            if (categoryId == null)
                // A package without its own category falls back to the category mapped to the name
                // ".unassigned".
                categoryId = findCategoryId(".unassigned", context)

            if (categoryId != null) {
                // A different package in the same category keeps the instance, so usage keeps
                // adding to the same totals without a reload.
                if (current != null && current.categoryId == categoryId) {
                    current.packageName = packageName
                    return current
                }
                // The finally block flushes the previous instance whether construction succeeds or
                // throws for a missing category; in the throwing case null is returned.
                return try {
                    UsageLimit(categoryId, context).apply { this.packageName = packageName }
                } catch (e: RuntimeException) {
                    null
                } finally {
                    release(current)
                }
            }

            release(current)
            return null
        }

        /**
         * An unforced persist writes only when a day key exists and usage is pending.
         */
        private fun release(current: UsageLimit?) = current?.persistUsage(false)

        private fun findCategoryId(packageName: String, context: Context): Int? {
            return AppDatabaseHolder.getDatabase(context).categoryAppDao().findByPackageName(
                packageName
            )?.categoryId
        }
    }


    init {
        // Throws when the category row no longer exists; forPackage turns this into a null result.
        category = AppDatabaseHolder.getDatabase(context).categoryDao().findById(categoryId)
            ?: throw RuntimeException("category does not exist")

        this.categoryId = categoryId
        appContext = context.applicationContext
        remoteTime = RemoteTime.getInstance(appContext)

        dayKey = category.dayLastUse
        storedUsage = category.lastUseDuration ?: 0

        categoryName = category.title
        extraTime = category.extraTime ?: 0
        isBlocked = category.temporarilyBlocked == true

        // An absent or unparsable configuration falls back to the default one.
        timeConfiguration = TimeConfiguration.parse(category.timeConfiguration)
            ?: TimeConfiguration.defaultConfiguration()


    }
    /**
     * Extra time applies only when the stored day equals today. Without a trusted time the result
     * is 0.
     */
    fun getExtraTime(): Int {
        return if (remoteTime.hasTime())
            if (TextUtils.equals(TimeUtil.todayString(appContext), dayKey)
            ) extraTime else 0
        else 0
    }

    fun getTodayUsage(): Int {
        return if (remoteTime.hasTime())
            if (TextUtils.equals(TimeUtil.todayString(appContext), dayKey)
            ) storedUsage + pendingUsage else 0
        else 0
    }

    fun getDailyLimit(): Int {
        return if (remoteTime.hasTime())
            // Reads maxTime from today's weekday entry; without trusted time the limit reads 0.
            timeConfiguration.days[TimeUtil.dayOfWeekAt(appContext)].maxTime else 0
    }

    /**
     * Returns -1 for "no limit", either when the schedule is disabled or when today's maxTime is
     * negative. Otherwise the result is never below 0. Example: maxTime 60, extra time 15, used 80
     * gives max(0, -5) = 0.
     */
    fun getRemainingTime(): Int {
        if (!timeConfiguration.isEnabled) return -1
        val dailyLimit = getDailyLimit()
        if (dailyLimit < 0) return -1
        return Math.max(0, dailyLimit + getExtraTime() - getTodayUsage())
    }

    val isActiveNow: Boolean
        get() = if (!remoteTime.hasTime()) false else isWithinSchedule(remoteTime.currentTime)
    /**
     * True while time is left today or there is no limit (remaining -1); the service keeps
     * counting and the notification filter keeps notifications only then.
     */
    val hasTimeLeft: Boolean
        get() = getRemainingTime() != 0

    fun save() {
        persistUsage(false)
    }

    /**
     * A maxTime of -1 means unlimited and 0 means never allowed. Example: limit 3600000, stored
     * 3000000, pending 500000 and extra 0 on the stored day give 100000 > 0, so it is allowed; on
     * any other day usage is ignored and the result is true.
     */
    fun isAllowedAt(time: Long): Boolean {
        val day = TimeUtil.formatDate(
            Date(time), AppSettings.get(appContext).childSettings.getTimeZone()
        )
        val dow = TimeUtil.dayOfWeekAt(appContext, time)
        val dailyLimit = timeConfiguration.days[dow].maxTime.toLong()
        if (dailyLimit == -1L) return true
        return if (dailyLimit == 0L) false else (!TextUtils.equals(
            day,
            dayKey
        ) ||
                dailyLimit - storedUsage - pendingUsage + extraTime > 0)
    }

    /**
     * Add usage time
     */
    fun addUsage(millis: Int) {
        // The day rollover must happen before adding the time. Otherwise it would be summed into
        // the previous day's total.
        refreshDay()
        pendingUsage += millis
        // Flushing at 60000 pending milliseconds keeps less than a minute of usage unwritten.
        if (pendingUsage >= 60000) persistUsage(false)
    }

    fun isWithinSchedule(currentTimeMillis: Long): Boolean {
        val currentMinute = TimeUtil.minutesOfDay(appContext, currentTimeMillis)
        val currentDay = TimeUtil.dayOfWeekAt(appContext, currentTimeMillis)
        return timeConfiguration.isAllowedAt(currentDay, currentMinute)
    }

    private fun refreshDay() {
        // Without trusted time the day never rolls over, so usage keeps adding to the last known
        // day.
        if (remoteTime.hasTime()) {
            val day = TimeUtil.todayString(appContext)
            if (!TextUtils.equals(day, dayKey)) {
                dayKey = day
                storedUsage = 0
                extraTime = 0
                pendingUsage = 0
                // Forced so that the reset totals and extraTime 0 are written even though nothing
                // is pending.
                persistUsage(true)
            }
        }
    }

    private fun persistUsage(force: Boolean) {
        // Skips when no day is known or nothing is pending, unless forced.
        if ((dayKey == null || pendingUsage == 0) && !force) return
        storedUsage += pendingUsage
        pendingUsage = 0
        val db: AppDatabase = AppDatabaseHolder.getDatabase(appContext)
        // A single transaction keeps the usage write and the extra-time reset together.
        db.runInTransaction {
            db.categoryDao().updateLastUse(categoryId, dayKey, storedUsage)
            if (force) db.categoryDao().updateExtraTime(categoryId, extraTime)
        }
    }
}
