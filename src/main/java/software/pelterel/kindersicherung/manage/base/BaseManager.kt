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
    /**
     * Without a parent, every member delegates to the shared MockManager instance.
     */
    constructor() : this(MockManager.getInstance())

    /**
     * Every member reads through to the parent when called, so an override of one member still
     * sees the parent's current state for the rest.
     */
    override val categories get() = parent.categories
    override val status get() = parent.status
    override val timeZone: TimeZone get() = parent.timeZone
    override val mode get() = parent.mode
    override val versionCode get() = parent.versionCode
    override val isEnabled get() = parent.isEnabled
    override val isActive get() = parent.isActive
    override val blockedUntil get() = parent.blockedUntil
    override val disabledUntil get() = parent.disabledUntil

    /**
     * Writes go straight to the parent; a subclass overrides one to hold it back or change it.
     */
    override fun setDisabledUntil(disabledUntil: Long) = parent.setDisabledUntil(disabledUntil)
    override fun setBlockedUntil(blockedUntil: Long) = parent.setBlockedUntil(blockedUntil)
    override fun removePackage(packageName: String) = parent.removePackage(packageName)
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

    /**
     * Both start and stop run this manager's own step before the parent's.
     */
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
