/*
 * Holds one device's categories keyed by title. They are built either from database rows or from a
 * JSON array, and are written back as a JSON array through each Category's own writeJson. create
 * joins category rows with their app rows by category id, and load fetches both tables and hands
 * them to create. read rebuilds the map in array order, and the lookups by package follow that map
 * order.
 */
package software.pelterel.kindersicherung.category

import android.content.Context
import android.util.JsonReader
import android.util.JsonWriter
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem
import software.pelterel.kindersicherung.schedule.TimeConfiguration

/**
 * The categories of a device by title, each with its apps and its time rules.
 */
data class AppBlockList(val categories: Map<String, Category>) {
    val categoryNames: List<String>
        get() = categories.keys.toList()

    val categoryCount: Int
        get() = categories.size

    fun getCategory(name: String): Category? = categories[name]

    /**
     * Scans the categories in map order, and the first one whose apps contain the package wins; a
     * package in no category gives null.
     */
    fun categoryOf(packageName: String): Category? = categories.values.firstOrNull { packageName in it.apps }

    /**
     * Titles are not written as keys, so read relies on each Category carrying its own title.
     */
    fun writeTo(writer: JsonWriter) {
        writer.beginArray()
        for (category in categories.values) {
            category.writeJson(writer)
        }
        writer.endArray()
    }

    companion object Factory {
        fun empty() = AppBlockList(emptyMap())

        /**
         * withUsage keeps each category's use of the day and its extra time; without it they are
         * left out.
         */
        fun create(items: List<CategoryItem>, apps: List<CategoryAppItem>, withUsage: Boolean): AppBlockList {
            // Maps each category id to its package names; a category with no app rows gets an
            // empty list through orEmpty below.
            val appsByCategory = apps.groupBy({ it.categoryId }, { it.packageName })
            // Keyed by title, so of two rows with the same title the later replaces the earlier;
            // an empty stored time configuration falls back to the default one.
            return AppBlockList(items.associate { item ->
                item.title to Category(
                    item.title,
                    appsByCategory[item.id].orEmpty(),
                    if (withUsage) item.dayLastUse else null,
                    if (withUsage) item.lastUseDuration else null,
                    if (withUsage) item.extraTime else null,
                    item.temporarilyBlocked,
                    TimeConfiguration.parse(item.timeConfiguration) ?: TimeConfiguration.defaultConfiguration()
                )
            })
        }

        /**
         * Reads this device's categories from its database; blocking.
         */
        fun load(context: Context, withUsage: Boolean): AppBlockList {
            val database = AppDatabaseHolder.getDatabase(context)
            return create(database.categoryDao().findAll(), database.categoryAppDao().findAll(), withUsage)
        }

        fun read(reader: JsonReader): AppBlockList {
            // LinkedHashMap keeps the array order; a repeated title replaces the value but keeps
            // the position of its first appearance.
            val categories = LinkedHashMap<String, Category>()
            reader.beginArray()
            while (reader.hasNext()) {
                val category = Category.parse(reader)
                categories[category.title] = category
            }
            reader.endArray()
            return AppBlockList(categories)
        }
    }
}
