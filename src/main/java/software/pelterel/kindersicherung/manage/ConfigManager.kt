/*
 * Keeps a ConfigurationDifference of pending edits on top of what BaseManager reports, instead of
 * changing categories, times or apps directly. Every mutating override builds a copy of the
 * current difference with some fields replaced and passes it to setConfiguration. setConfiguration
 * notifies the listener, stores the copy and pushes it into configurationData. The categories
 * LiveData applies the latest difference to the base category list, so observers see the base list
 * with the edits laid over it. The timeZone, blockedUntil and disabledUntil getters prefer a value
 * held in the difference and otherwise fall back to the base manager.
 */
package software.pelterel.kindersicherung.manage

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import software.pelterel.kindersicherung.extensions.map
import software.pelterel.kindersicherung.extensions.switchMap
import software.pelterel.kindersicherung.manage.base.BaseManager
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import software.pelterel.kindersicherung.ui.safeSetValue
import java.util.HashMap
import java.util.TimeZone

class ConfigManager : BaseManager {
    /**
     * Set only through setEnabled; isEnabled returns this flag directly, so it does not come from
     * the base manager.
     */
    private var enabled = false
    private var active = false
    private var listener: ConfigListener? = null
    /**
     * Replaced as a whole by setConfiguration; the methods below build copies rather than editing
     * the stored collections in place.
     */
    private var configuration = ConfigurationDifference.empty
    private val configurationData = MutableLiveData<ConfigurationDifference>()
    /**
     * Each base category list is mapped through configurationData, so the emitted value is applyTo
     * of the current difference on that base list.
     */
    private val categoryLiveData = super.categories.switchMap { superCategories ->
        configurationData.map { it.applyTo(superCategories) }
    }

    constructor() : super()
    constructor(manager: Manager) : super(manager)

    init {
        // Seeds configurationData so categoryLiveData has a difference to apply before the first
        // setConfiguration call.
        configurationData.safeSetValue(configuration)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * A disableUntil stored in the difference takes precedence; only when it is null does the base
     * manager's disabledUntil apply.
     */
    override val disabledUntil: Long
        get() = configuration.disableUntil ?: super.disabledUntil

    override val categories: LiveData<AppBlockList>
        get() = this.categoryLiveData

    override val isEnabled: Boolean
        get() = this.enabled

    /**
     * Falls back to the base manager's time zone when the difference holds none.
     */
    override val timeZone: TimeZone
        get() = configuration.timeZone ?: super.timeZone

    fun getConfiguration(): ConfigurationDifference {
        return this.configuration
    }

    fun setConfiguration(configurationDifference: ConfigurationDifference) {
        // The listener is called before the fields change, so during the callback getConfiguration
        // still returns the previous difference.
        listener?.onConfigurationChanged(configurationDifference)

        this.configuration = configurationDifference
        configurationData.safeSetValue(configurationDifference)
    }

    fun setListener(listener: ConfigListener?) {
        this.listener = listener
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    /**
     * Requires both flags, so setActive(true) has no effect while the manager is disabled.
     */
    override val isActive: Boolean
        get() = active && isEnabled

    /**
     * Always returns true: the value is written into the difference without a limit check and from
     * then on overrides the base disabledUntil.
     */
    override fun setDisabledUntil(disabledUntil: Long): Boolean {
        this.setConfiguration(
            configuration.copy(disableUntil = disabledUntil)
        )
        return true
    }

    /**
     * Same fallback rule as timeZone: the base value is used only while the difference has no
     * blockedUntil.
     */
    override val blockedUntil: Long
        get() = configuration.blockedUntil ?: super.blockedUntil

    /**
     * Strips the category from new categories, time configurations and extra times, and unassigns
     * every app that pointed to it. It then records the name in removedCategories. For example,
     * assignedApps {a=Games, b=Video} becomes {b=Video} when Games is removed.
     */
    override fun removeCategory(categoryName: String): Boolean {
        var list: MutableList<String> = mutableListOf()
        // Copied from the stored difference, so the previous difference's list is left unchanged.
        list.addAll(configuration.removedCategories ?: listOf())

        var configuration = this.configuration

        if (configuration.newCategories?.contains(categoryName) == true) {
            val newNewCategories: MutableList<String> = mutableListOf()
            configuration.newCategories?.let {
                newNewCategories.addAll(it)
            }
            newNewCategories.remove(categoryName)
            configuration = configuration.copy(newCategories = newNewCategories)
        }

        if (configuration.timeConfigurations?.contains(categoryName) == true) {
            val newTimeConfigurations: MutableMap<String, TimeConfiguration> = HashMap()
            configuration.timeConfigurations?.let { newTimeConfigurations.putAll(it) }
            newTimeConfigurations.remove(categoryName)
            configuration = configuration.copy(timeConfigurations = newTimeConfigurations)
        }

        if (configuration.extraTimes?.contains(categoryName) == true) {
            val newExtraTimes = configuration.extraTimes?.toMutableMap()
            newExtraTimes?.remove(categoryName)
            configuration = configuration.copy(extraTimes = newExtraTimes)
        }

        // Apps are filtered by value, so all packages in this category lose their assignment
        // rather than being moved to another category.
        if (configuration.assignedApps?.containsValue(categoryName) == true) {
            val newAppMap: MutableMap<String, String> = HashMap()
            configuration.assignedApps?.forEach {
                if (it.value != categoryName) {
                    newAppMap[it.key] = it.value
                }
            }
            configuration = configuration.copy(assignedApps = newAppMap)
        }

        // Keeps the name from being listed twice when the same category is removed again.
        if (!list.contains(categoryName)) {
            list.add(categoryName)
        }

        configuration = configuration.copy(removedCategories = list)

        this.setConfiguration(configuration)
        return true
    }

    /**
     * Puts the package on the removed-apps list and clears any category assignment it had.
     */
    override fun removePackage(packageName: String): Boolean {
        val list: MutableList<String> = mutableListOf()
        list.addAll(configuration.removedApps ?: listOf())

        var configuration = this.configuration
        val assignedApps = configuration.assignedApps
        // The map is copied only when the package is actually assigned; otherwise assignedApps
        // stays as it was.
        if (assignedApps?.containsKey(packageName) == true) {
            assignedApps.toMutableMap().also {
                it.remove(packageName)
                configuration = configuration.copy(
                    assignedApps = it
                )
            }
        }

        if (!list.contains(packageName)) {
            list.add(packageName)
        }
        this.setConfiguration(configuration.copy(removedApps = list))
        return true
    }

    override fun setTimeZone(timeZone: TimeZone): Boolean {
        this.setConfiguration(configuration.copy(timeZone = timeZone))
        return true
    }

    /**
     * Appends to a copy of newCategories, so the previous difference keeps its own list.
     */
    override fun addCategory(categoryName: String): Boolean {
        val list: MutableList<String> = mutableListOf()
        list.addAll(configuration.newCategories ?: listOf())
        list.add(categoryName)

        this.setConfiguration(
            configuration.copy(newCategories = list)
        )
        return true
    }

    /**
     * A later call for the same category replaces the earlier configuration because the map is
     * keyed by category name.
     */
    override fun setTimeConfiguration(category: String, timeConfiguration: TimeConfiguration): Boolean {
        val map: MutableMap<String, TimeConfiguration> = HashMap()
        map.putAll(configuration.timeConfigurations ?: mapOf())
        map[category] = timeConfiguration

        this.setConfiguration(
            configuration.copy(timeConfigurations = map)
        )
        return true
    }

    /**
     * Assigning a package takes it off the removed-apps list, undoing an earlier removePackage.
     */
    override fun assignPackage(category: String, packageName: String): Boolean {
        // Keyed by package, so a package belongs to one category at a time and reassigning it
        // overwrites the old category.
        val map: MutableMap<String, String> = HashMap()
        map.putAll(configuration.assignedApps ?: mapOf())
        map[packageName] = category

        var configuration = this.configuration
        configuration.removedApps?.let {
            if (it.contains(packageName)) {
                val newList = it.toMutableList().also { l -> l.remove(packageName) }
                configuration = configuration.copy(removedApps = newList)
            }
        }

        this.setConfiguration(
            configuration.copy(assignedApps = map)
        )
        return true
    }

    /**
     * The presence checks in the loop read the difference as it was before the call, while the
     * edits go to the working copies. renamedCategories keeps earlier renames and adds the new
     * pairs; a new pair replaces an older one with the same old name.
     */
    override fun renameCategories(fromToMap: Map<String, String>): Boolean {
        val newCategories: MutableList<String> = mutableListOf()
        newCategories.addAll(configuration.newCategories ?: listOf())

        val timeConfigurations: MutableMap<String, TimeConfiguration> = HashMap()
        timeConfigurations.putAll(configuration.timeConfigurations ?: mapOf())

        var assignedApps: MutableMap<String, String> = mutableMapOf()
        assignedApps.putAll(configuration.assignedApps ?: mapOf())

        val extraTimes: MutableMap<String, Int> = HashMap()
        extraTimes.putAll(configuration.extraTimes ?: mapOf())

        for (entry in fromToMap) {
            // Rename in new categories
            if (configuration.newCategories?.contains(entry.key) == true) {
                newCategories.remove(entry.key)
                newCategories.add(entry.value)
            }

            // Rename in time configurations
            if (configuration.timeConfigurations?.containsKey(entry.key) == true) {
                val oldConfiguration = timeConfigurations.remove(entry.key)
                timeConfigurations[entry.value] = oldConfiguration!!
            }

            // Rename in extra time
            if (configuration.extraTimes?.containsKey(entry.key) == true) {
                val oldExtraTime = extraTimes.remove(entry.key)
                extraTimes[entry.value] = oldExtraTime!!
            }

            // Rename in assigned apps
            if (configuration.assignedApps?.containsValue(entry.key) == true) {
                // Rewrites every app whose category equals the old name; TextUtils.equals also
                // compares null values without throwing.
                assignedApps = assignedApps.mapValuesTo(HashMap()) {
                    if (TextUtils.equals(it.value, entry.key))
                        entry.value
                    else
                        it.value
                }
            }
        }

        val renamedCategories: MutableMap<String, String> = HashMap()
        renamedCategories.putAll(configuration.renamedCategories ?: mapOf())
        renamedCategories.putAll(fromToMap)

        this.setConfiguration(
            configuration.copy(
                newCategories = newCategories,
                timeConfigurations = timeConfigurations,
                assignedApps = assignedApps,
                renamedCategories = renamedCategories,
                extraTimes = extraTimes,
            )
        )
        return true
    }

    /**
     * Extra times are kept for only one day: if currentDay differs from the stored date, earlier
     * entries are dropped. For example, with stored date d1 and {Games=10}, setExtraTime(Video,
     * d2, 5) leaves {Video=5} with date d2. With d1 instead, it gives {Games=10, Video=5}.
     */
    override fun setExtraTime(category: String, currentDay: String, extraTime: Int): Boolean {
        val map: MutableMap<String, Int> = HashMap()
        configuration.extraTimes?.also {
            if (TextUtils.equals(currentDay, configuration.date)) {
                map.putAll(it)
            }
        }
        map[category] = extraTime

        this.setConfiguration(configuration.copy(extraTimes = map, date = currentDay))
        return true
    }

    override fun setBlockedUntil(blockedUntil: Long): Boolean {
        this.setConfiguration(configuration.copy(blockedUntil = blockedUntil))
        return true
    }

    /**
     * Unblocking stores false instead of removing the entry, so the difference keeps an explicit
     * value for the category.
     */
    override fun setBlocked(category: String, blocked: Boolean): Boolean {
        val map: MutableMap<String, Boolean> = HashMap()
        map.putAll(configuration.temporarilyBlockedCategories ?: mapOf())
        map[category] = blocked

        this.setConfiguration(
            configuration.copy(temporarilyBlockedCategories = map)
        )
        return true
    }

    /**
     * Called from setConfiguration with each new difference, whether or not that difference
     * changed anything.
     */
    interface ConfigListener {
        fun onConfigurationChanged(configuration: ConfigurationDifference)
    }
}
