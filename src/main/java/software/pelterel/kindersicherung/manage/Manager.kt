package software.pelterel.kindersicherung.manage

import androidx.lifecycle.LiveData
import software.pelterel.kindersicherung.exemptions.ChildProfile
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import java.util.HashMap
import java.util.TimeZone

/**
 * Class to handle the business logic required to control apps and their
 * blocking.
 */
open abstract class Manager {

    /**
     * Only start and stop change this flag.
     */
    var isRunning = false
        private set

    open val isActive: Boolean
        get() = isEnabled

    /**
     * Moves all applications from oldName to newName.
     *
     * @return true, if the renaming was accepted. That does not necessarily mean,
     * the change has been applied.
     */
    fun renameCategory(oldName: String, newName: String): Boolean {
        val fromToMap = HashMap<String, String>()
        fromToMap[oldName] = newName
        return renameCategories(fromToMap)
    }

    /**
     * Returns the [AppBlockList] containing all packages of the device with their corresponding
     * category.
     *
     * @return containing all apps and their categories
     */
    abstract val categories: LiveData<AppBlockList>


    /**
     * Returns the status of this manager. This does not necessarily describe the device.
     *
     * @return a [LiveData]-object that emits a new profile, whenever something changes
     */
    abstract val status: LiveData<ChildProfile>

    /**
     * Returns the time zone associated to the categories, that means for which
     * time zone the current time-configurations are defined for.
     *
     * @return a [TimeZone] according to the time zone of the limit and the intervals
     */
    abstract val timeZone: TimeZone

    /**
     * Returns the operation mode that defines where the logic happens to control the apps.
     *
     * @return mode inside of [Mode]
     */
    abstract val mode: Mode

    /**
     * Returns the version of the app on the managed device; screens offer a feature only from the
     * version that has it.
     */
    open val versionCode: Int
        get() = 116

    /**
     * Managers are disabled unless a subclass says otherwise, which also makes the default
     * isActive false.
     */
    open val isEnabled: Boolean
        get() = false

    /**
     * Unit: ms
     *
     * @return the time until which the device is blocked, 0 if it is not blocked
     */
    abstract val blockedUntil: Long

    /**
     * Returns 0, if the protection is not disabled.
     *
     * @return Time in milliseconds until the protection is disabled. Can be newer. But not older.
     */
    abstract val disabledUntil: Long

    /**
     * Method to disable the protection until a time. Please note, that an implementation SHOULD
     * perform a limit check and decide afterwards to apply this new limit.
     *
     * @param disabledUntil Time until the protection is disabled, calculated as Date.now() + millis
     */
    abstract fun setDisabledUntil(disabledUntil: Long): Boolean

    /**
     * Method to block the device until a time. Please note, that an implementation SHOULD perform
     * a limit check and decide afterwards to apply this new limit.
     *
     * @param blockedUntil Time in milliseconds, until the device should be blocked
     */
    abstract fun setBlockedUntil(blockedUntil: Long): Boolean

    /**
     * Method to add a package to the list of removed applications.
     *  @param packageName name of an application according to [AppBlockList].
     */
    abstract fun removePackage(packageName: String): Boolean

    /**
     * Method to start the manager manually.
     */
    open fun start() {
        isRunning = true
    }

    /**
     * Method to stop the manager manually.
     */
    open fun stop() {
        isRunning = false
    }

    /**
     * Method to remove a category from the lock down lists.
     *
     * @param categoryName name of the category that should be removed
     * @return true if the category has been removed
     */
    abstract fun removeCategory(categoryName: String): Boolean

    /**
     * Method to add a category to the list of known categories.
     *
     * @param categoryName name of the category to be added
     */
    abstract fun addCategory(categoryName: String): Boolean

    /**
     * Method to set the allowed interval to use the device.
     *
     * @param category name of the category being added
     * @param timeConfiguration containing start and end interval
     */
    abstract fun setTimeConfiguration(category: String, timeConfiguration: TimeConfiguration): Boolean

    /**
     * Method to add additional minutes for a given day.
     *
     * @param category name of the category
     * @param currentDay day, where the minutes should be applied to
     * @param extraTime minutes to be added
     */
    abstract fun setExtraTime(category: String, currentDay: String, extraTime: Int): Boolean

    /**
     * Renames multiple categories, provided with a [Map].
     *
     * @param fromToMap map containing the to-be-renamed name as key and its replacement as value.
     * @return true, if the rename was successful completed or false, if the rename was ignored.
     */
    abstract fun renameCategories(fromToMap: Map<String, String>): Boolean

    /**
     * Methods to assign an app to a category.
     *
     * @param category name of the category
     * @param appName name of the app
     */
    abstract fun assignPackage(category: String, appName: String): Boolean

    /**
     * Blocks or unblocks a category temporarily.
     *
     * @param category to the [TimeConfiguration] it applies to
     * @param isBlocked true if the category should be blocked immediately.
     */
    abstract fun setBlocked(category: String, isBlocked: Boolean): Boolean

    /**
     * Sets the time zone for which the time-configurations are defined.
     *
     * @param timeZone the new time zone
     */
    abstract fun setTimeZone(timeZone: TimeZone): Boolean



    /**
     * Lower-case constant names are part of the enum's identity, so renaming them changes name()
     * and valueOf() results.
     */
    enum class Mode {
        local, remote, mock
    }

    companion object
}
