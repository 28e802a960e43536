/*
 * Implements Manager as a placeholder that refuses every change. Each setter returns false, and
 * the getters report fixed values: an empty category list, an empty profile, the default time zone
 * and zero for the blocked and disabled times. The shared instance from getInstance is built with
 * toggleable set to true, which makes start and stop skip the base class, so its isRunning stays
 * false. Subclasses use the protected constructor, get toggleable set to false and so keep the
 * normal start and stop behaviour.
 */
package software.pelterel.kindersicherung.manage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import software.pelterel.kindersicherung.exemptions.AppManager
import software.pelterel.kindersicherung.exemptions.ChildProfile
import software.pelterel.kindersicherung.fragment.LazyMainThread
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import java.util.TimeZone

/**
 * This is an empty implementation of [Manager], which rejects all changes.
 */
open class MockManager private constructor(private val toggleable: Boolean) : Manager() {

    /**
     * Given a value at construction, so observers receive an empty list rather than no value at
     * all.
     */
    private val categoryData = MutableLiveData<AppBlockList>().apply {
        value = AppBlockList.empty()
    }
    private val statusData = MutableLiveData<ChildProfile>().apply {
        value = AppManager.emptyProfile()
    }

    protected constructor() : this(toggleable = false)

    override val categories: LiveData<AppBlockList> get() = categoryData
    override val status: LiveData<ChildProfile> get() = statusData
    override val mode: Mode get() = Mode.mock

    // The shared instance ignores start and stop.
    override fun start() {
        if (!toggleable) {
            super.start()
        }
    }

    override fun stop() {
        if (!toggleable) {
            super.stop()
        }
    }

    override val timeZone: TimeZone get() = TimeZone.getDefault()

    override fun setBlockedUntil(blockedUntil: Long): Boolean = false

    override fun addCategory(categoryName: String): Boolean = false

    override fun assignPackage(category: String, appName: String): Boolean = false

    override fun setExtraTime(category: String, currentDay: String, extraTime: Int): Boolean = false

    override fun setTimeConfiguration(category: String, timeConfiguration: TimeConfiguration): Boolean = false

    override fun setBlocked(category: String, isBlocked: Boolean): Boolean = false

    override fun renameCategories(fromToMap: Map<String, String>): Boolean = false

    override val blockedUntil: Long get() = 0L

    override fun setDisabledUntil(disabledUntil: Long): Boolean = false

    override fun removeCategory(categoryName: String): Boolean = false

    override val disabledUntil: Long get() = 0L

    override fun removePackage(packageName: String): Boolean = false

    override fun setTimeZone(timeZone: TimeZone): Boolean = false


    companion object {
        /**
         * sInstance calls this factory once, on the first getInstance call, and later calls return
         * that same object.
         */
        private val instanceFactory = LazyMainThread.mainThreadLazy { MockManager(toggleable = true) }
        private val sInstance: MockManager by lazy { instanceFactory.invoke() }

        fun getInstance(): MockManager {
            return sInstance
        }
    }
}
