/*
 * ConfigurationDifference holds a set of optional changes, where a null field means "leave this
 * part unchanged". It is applied either to a live Manager, by calling one Manager operation per
 * entry, or to an AppBlockList, by building a new category map without touching the input. writeTo
 * and fromJson convert it to and from a single JSON object with snake_case keys, and toJson wraps
 * writeTo to produce a String. Null fields are left out when writing and come back as null when
 * reading, and the reader skips any key it does not know.
 */
package software.pelterel.kindersicherung.configuration

import android.util.JsonReader
import android.util.JsonWriter
import java.io.StringWriter
import java.util.TimeZone
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.category.Category
import software.pelterel.kindersicherung.serialization.TimeZoneSerializer
import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.schedule.TimeConfiguration

/**
 * The difference between two configurations.
 * It can be applied to one configuration to turn it into the other.
 */
data class ConfigurationDifference(
    val removedCategories: List<String>? = null,
    val removedApps: List<String>? = null,
    val newCategories: List<String>? = null,
    val timeConfigurations: Map<String, TimeConfiguration>? = null,
    val assignedApps: Map<String, String>? = null,
    val disableUntil: Long?= null,
    val timeZone: TimeZone? = null,
    val newSecret: String? = null,
        /**
         * old -> new
         */
    val renamedCategories: Map<String, String>? = null,
    val extraTimes: Map<String, Int>? = null,
    val date: String? = null,
    val temporarilyBlockedCategories: Map<String, Boolean>? = null,
    val blockedUntil: Long? = null,
) {
    /**
     * Computed once at construction, because every field is a val. A collection of size zero
     * counts the same as null. date is not part of the check, so a difference that carries only a
     * date reports isEmpty as true.
     */
    private val empty = removedCategories.isNullOrEmpty() &&
            removedApps.isNullOrEmpty() &&
            newCategories.isNullOrEmpty() &&
            timeConfigurations.isNullOrEmpty() &&
            assignedApps.isNullOrEmpty() &&
            disableUntil == null &&
            timeZone == null &&
            newSecret.isNullOrEmpty() &&
            renamedCategories.isNullOrEmpty() &&
            extraTimes.isNullOrEmpty() &&
            temporarilyBlockedCategories.isNullOrEmpty() &&
            blockedUntil == null

    val isEmpty: Boolean
        get() = empty

    /**
     * JsonWriter writes straight into the StringWriter, so the buffer holds the complete object
     * once writeTo has closed it.
     */
    fun toJson(): String {
        val encoded = StringWriter()
        val json = JsonWriter(encoded)
        writeTo(json)
        return encoded.buffer.toString()
    }

    /**
     * Apply this difference to the manager and return if all operations succeeded.
     *
     * @param manager the manager to apply it to
     * @return if the operations succeeded
     */
    fun applyTo(manager: Manager): Boolean {
        // Each result is combined with the non-short-circuit infix `and`, so every later operation
        // still runs after one fails and only the final value records the failure. The order is
        // removals, then renames, then additions, so a category name that appears in both
        // removedCategories and newCategories is deleted and then created again.
        var result = true
        removedApps?.forEach { result = result and manager.removePackage(it) }
        removedCategories?.forEach { result = result and manager.removeCategory(it) }
        renamedCategories?.let { result = result and manager.renameCategories(it) }
        newCategories?.forEach { result = result and manager.addCategory(it) }
        timeConfigurations?.forEach { (category, timeConfig) ->
            result = result and manager.setTimeConfiguration(category, timeConfig)
        }
        // extraTimes is applied only together with date, and when date is null the extra times are
        // silently ignored.
        if (extraTimes != null && date != null) {
            for (entry in extraTimes) {
                result = result and manager.setExtraTime(entry.key, date, entry.value)
            }
        }
        // The map is keyed by app, while assignPackage takes the category first, so the arguments
        // are swapped here.
        assignedApps?.let { apps ->
            apps.forEach { (app, category) ->
                result = result and manager.assignPackage(category, app)
            }
        }
        disableUntil?.let { result = result and manager.setDisabledUntil(it) }
        timeZone?.let { result = result and manager.setTimeZone(it) }
        blockedUntil?.let { result = result and manager.setBlockedUntil(it) }
        temporarilyBlockedCategories?.let { blockedCategories ->
            blockedCategories.forEach { (category, blocked) ->
                result = result and manager.setBlocked(category, blocked)
            }
        }
        return result
    }

    /**
     * Works on a fresh mutable copy of the category map, starting empty when appBlockList is null,
     * so the passed list is never modified. disableUntil, timeZone, newSecret and blockedUntil
     * have no effect on the result.
     */
    fun applyTo(appBlockList: AppBlockList?): AppBlockList {
        var categories: MutableMap<String, Category> = mutableMapOf()
        appBlockList?.let { categories.putAll(appBlockList.categories) }

        // remove old categories
        removedCategories?.forEach { categories.remove(it) }

        // A category is renamed by storing a copy with the new title under the new key and
        // dropping the old key. Old names that are not present are ignored. The remaining
        // categories are then copied in after the renamed ones.
        if (!renamedCategories.isNullOrEmpty()) {
            val renamedCategoryMap = HashMap<String, Category>()
            for ((oldName, newName) in renamedCategories) {
                val category = categories[oldName]
                if (category != null) {
                    val newCategory = category.copy(title = newName)
                    renamedCategoryMap[newName] = newCategory
                    categories.remove(oldName)
                }
            }
            renamedCategoryMap.putAll(categories)
            categories = renamedCategoryMap
        }

        // remove old app assignments
        if (removedApps != null || assignedApps != null) {
            // This local list shadows the property and collects both the removed apps and every
            // app in assignedApps. A reassigned app is therefore first taken out of its previous
            // category.
            val removedApps = ArrayList<String>()
            if (this.removedApps != null) {
                removedApps.addAll(this.removedApps)
            }
            if (assignedApps != null) {
                removedApps.addAll(assignedApps.keys)
            }
            if (removedApps.isNotEmpty()) {
                removedApps.forEach { app ->
                    // A category renamed above is found under its new title.
                    val oldCategory = appBlockList?.categoryOf(app)?.title
                        ?.let { renamedCategories?.get(it) ?: it }
                    // Indexing with a null key simply yields null, and the following check skips
                    // apps that had no category or whose category was removed.
                    val target = categories[oldCategory]
                    if (oldCategory != null && target != null) {
                        val updatedApps = target.apps.toMutableList()
                        updatedApps.remove(app)
                        categories[oldCategory] = target.copy(apps = updatedApps)
                    }
                }
            }
        }

        // add new categories
        newCategories?.forEach { new ->
            if (!categories.containsKey(new))
                // Only missing names are created, so an existing category keeps its apps and
                // settings. New categories are created before assignments, which lets an app be
                // assigned to a category created in the same difference.
                categories[new] = Category(new, listOf())
        }

        // assign new apps
        if (assignedApps != null) {
            // An assignment to an unknown category is dropped. Reassigning an app to its current
            // category first removes it above and then appends it here, so it ends up listed once,
            // at the end.
            assignedApps.forEach { (app, category) ->
                val target = categories[category]
                if (target != null)
                    categories[category] = target.copy(apps = target.apps + listOf(app))
            }
        }

        // update time configurations
        timeConfigurations?.forEach { (category, timeConfig) ->
            val target = categories[category]
            if (target != null) {
                categories[category] = target.copy(timeConfiguration = timeConfig)
            }
        }

        // Extra time is applied only when a date is present, and categories that do not exist are
        // skipped.
        if (extraTimes != null && date != null) {
            for ((category, extraDuration) in extraTimes) {
                val currentCategory = categories[category]
                if (currentCategory != null) {
                    var updated = currentCategory.copy(extraTime = extraDuration)
                    // If the category was last used on a different day, the usage counter restarts
                    // for the given day. For example, dayLastUse "D1" with date "D2" becomes
                    // dayLastUse "D2" with lastUseDuration 0, while a matching day keeps the
                    // accumulated duration.
                    if (updated.dayLastUse != date) {
                        updated = updated.copy(dayLastUse = date, lastUseDuration = 0)
                    }
                    categories[category] = updated
                }
            }
        }

        // Entries for unknown categories are skipped through the elvis `continue`.
        if (temporarilyBlockedCategories != null) {
            for ((category, blocked) in temporarilyBlockedCategories) {
                val updatedCategory = categories[category]?.copy(temporarilyBlocked = blocked)
                    ?: continue
                categories[category] = updatedCategory
            }
        }
        return AppBlockList(categories)
    }

    /**
     * Writes exactly one JSON object and omits every null field. Empty collections are still
     * written as empty arrays or objects, so the difference between null and empty survives a
     * round trip through fromJson. The key names must stay identical to those matched in fromJson.
     */
    fun writeTo(writer: JsonWriter) {
        writer.run {
            beginObject()
            if (removedCategories != null) {
                name("removed_categories").beginArray()
                removedCategories.forEach { value(it) }
                endArray()
            }
            if (removedApps != null) {
                name("removed_apps").beginArray()
                removedApps.forEach { value(it) }
                endArray()
            }
            if (newCategories != null) {
                name("created_categories").beginArray()
                newCategories.forEach { value(it) }
                endArray()
            }
            if (timeConfigurations != null) {
                // Each category name is followed by whatever TimeConfiguration.writeJson emits,
                // which has to be exactly one JSON value to keep the object well formed.
                name("updated_time_configurations").beginObject()
                timeConfigurations.forEach { (name, config) ->
                    name(name)
                    config.writeJson(writer)
                }
                endObject()
            }
            if (assignedApps != null) {
                name("assigned_apps").beginObject()
                assignedApps.forEach { (pkg, category) ->
                    name(pkg).value(category)
                }
                endObject()
            }
            if (disableUntil != null) name("disable_until").value(disableUntil)
            // The time zone is stored as the id produced by TimeZoneSerializer, and fromJson
            // reverses it with TimeZoneSerializer.fromId.
            if (timeZone != null) name("time_zone").value(TimeZoneSerializer.toId(timeZone))
            if (newSecret != null) name("new_secret").value(newSecret)
            if (renamedCategories != null) {
                name("renamed_categories").beginObject()
                renamedCategories.forEach { (old, new) ->
                    name(old).value(new)
                }
                endObject()
            }
            if (extraTimes != null) {
                name("extra_times").beginObject()
                for ((category, extraTime) in extraTimes) {
                    name(category).value(extraTime)
                }
                endObject()
            }
            if (date != null) {
                name("date").value(date)
            }
            if (temporarilyBlockedCategories != null) {
                name("temporarily_blocked_categories").beginObject()
                for ((category, blocked) in temporarilyBlockedCategories) {
                    name(category).value(blocked)
                }
                endObject()
            }
            if (blockedUntil != null) {
                name("blocked_until").value(blockedUntil)
            }
            endObject()
        }
    }

    companion object {

        /**
         * A single shared instance with every field null, returned by the empty property.
         */
        private val EMPTY = ConfigurationDifference()

        val empty: ConfigurationDifference
            get() = EMPTY

        /**
         * Reads one JSON object, starting from its opening brace. Each local stays null unless its
         * key appears, so absent keys become null fields. A key that appears twice restarts its
         * collection, so the last occurrence wins.
         */
        fun fromJson(reader: JsonReader): ConfigurationDifference {
            var removedCategories: MutableList<String>? = null
            var removedApps: MutableList<String>? = null
            var newCategories: MutableList<String>? = null
            var timeConfigurations: MutableMap<String, TimeConfiguration>? = null
            var assignedApps: MutableMap<String, String>? = null
            var disableUntil: Long? = null
            var timeZone: TimeZone? = null
            var newSecret: String? = null
            var renamedCategories: MutableMap<String, String>? = null
            var extraTimes: MutableMap<String, Int>? = null
            var date: String? = null
            var temporarilyBlockedCategories: MutableMap<String, Boolean>? = null
            var blockedUntil: Long? = null

            reader.run {
                beginObject()
                while (hasNext()) {
                    when (nextName()) {
                        "removed_categories" -> {
                            beginArray()
                            removedCategories = mutableListOf()
                            while (hasNext()) {
                                // The `!!` is needed because a local var that is assigned inside
                                // the run lambda cannot be smart-cast to non-null.
                                removedCategories!!.add(nextString())
                            }
                            endArray()
                        }
                        "removed_apps" -> {
                            beginArray()
                            removedApps = mutableListOf()
                            while (hasNext()) {
                                removedApps!!.add(nextString())
                            }
                            endArray()
                        }
                        "created_categories" -> {
                            beginArray()
                            newCategories = mutableListOf()
                            while (hasNext()) {
                                newCategories!!.add(nextString())
                            }
                            endArray()
                        }
                        "updated_time_configurations" -> {
                            beginObject()
                            timeConfigurations = mutableMapOf()
                            while (hasNext()) {
                                val name = nextName()
                                // TimeConfiguration.parse must consume exactly one value, or
                                // the following nextName call goes out of step.
                                timeConfigurations!![name] = TimeConfiguration.parse(reader)
                            }
                            endObject()
                        }
                        "assigned_apps" -> {
                            beginObject()
                            assignedApps = mutableMapOf()
                            while (hasNext()) {
                                val name = nextName()
                                // Values are read as strings keyed by package name, which mirrors
                                // the app-to-category map that writeTo emits.
                                assignedApps!![name] = nextString()
                            }
                            endObject()
                        }
                        "disable_until" -> disableUntil = nextLong()
                        "time_zone" -> {
                            timeZone = TimeZoneSerializer.fromId(nextString())
                        }
                        "new_secret" -> {
                            newSecret = nextString()
                        }
                        "renamed_categories" -> {
                            beginObject()
                            renamedCategories = mutableMapOf()
                            while (hasNext()) {
                                val oldName = nextName()
                                renamedCategories!![oldName] = nextString()
                            }
                            endObject()
                        }
                        "extra_times" -> {
                            beginObject()
                            extraTimes = mutableMapOf()
                            while (hasNext()) {
                                val category = nextName()
                                // Each value is read as an Int, matching the Map<String, Int> type
                                // of extraTimes.
                                extraTimes!![category] = nextInt()
                            }
                            endObject()
                        }
                        "date" -> date = nextString()
                        "temporarily_blocked_categories" -> {
                            beginObject()
                            temporarilyBlockedCategories = mutableMapOf()
                            while (hasNext()) {
                                val category = nextName()
                                temporarilyBlockedCategories!![category] = nextBoolean()
                            }
                            endObject()
                        }
                        "blocked_until" -> {
                            blockedUntil = nextLong()
                        }
                        else -> skipValue()
                    }
                }
                endObject()
            }
            // The mutable lists and maps are handed over as the read-only List and Map properties.
            return ConfigurationDifference(
                removedCategories = removedCategories,
                removedApps = removedApps,
                newCategories = newCategories,
                timeConfigurations = timeConfigurations,
                assignedApps = assignedApps,
                disableUntil = disableUntil,
                timeZone = timeZone,
                newSecret = newSecret,
                renamedCategories = renamedCategories,
                extraTimes = extraTimes,
                date = date,
                temporarilyBlockedCategories = temporarilyBlockedCategories,
                blockedUntil = blockedUntil,
            )
        }
    }
}
