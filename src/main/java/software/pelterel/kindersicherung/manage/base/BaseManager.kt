package software.pelterel.kindersicherung.manage.base

import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.manage.MockManager
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import java.util.TimeZone

/**
 * A Manager that hands every member on to its parent, so that a policy overrides only what it
 * changes. Without a parent it stands on the shared mock manager.
 */
open class BaseManager(val parent: Manager) : Manager() {
    constructor() : this(MockManager.getInstance())

    override val categories get() = parent.categories
    override val status get() = parent.status
    override val timeZone: TimeZone get() = parent.timeZone
    override val mode get() = parent.mode
    override val code get() = parent.code
    override val isEnabled get() = parent.isEnabled
    override val isActive get() = parent.isActive
    override val duration get() = parent.duration
    override val timestamp get() = parent.timestamp

    override fun setDuration(blocked: Long) = parent.setDuration(blocked)
    override fun setLimit(limit: Long) = parent.setLimit(limit)
    override fun addPackage(packageName: String) = parent.addPackage(packageName)
    override fun removeCategory(categoryName: String) = parent.removeCategory(categoryName)
    override fun addCategory(categoryName: String) = parent.addCategory(categoryName)
    override fun setTimeConfiguration(category: String, timeConfiguration: TimeConfiguration) =
        parent.setTimeConfiguration(category, timeConfiguration)
    override fun setExtraTime(category: String, currentDay: String, extraTime: Int) =
        parent.setExtraTime(category, currentDay, extraTime)
    override fun renameCategories(fromToMap: Map<String, String>) = parent.renameCategories(fromToMap)
    override fun assignPackage(category: String, appName: String) = parent.assignPackage(category, appName)
    override fun setBlocked(category: String, isBlocked: Boolean) = parent.setBlocked(category, isBlocked)
    override fun setTimeZone(timeZone: TimeZone) = parent.setTimeZone(timeZone)

    override fun start() {
        super.start()
        parent.start()
    }

    override fun stop() {
        super.stop()
        parent.stop()
    }

    /**
     * Writes what a policy holds back; the chain ends at the first parent that is no BaseManager.
     */
    open fun flushPending() {
        (parent as? BaseManager)?.flushPending()
    }
}
