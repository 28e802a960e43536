/*
 * Combines the category and app tables of the database into one observable AppBlockList that is
 * rebuilt when either table changes.
 */
package software.pelterel.kindersicherung.manage.local.source

import androidx.lifecycle.LiveData
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.extensions.map
import software.pelterel.kindersicherung.extensions.switchMap
import software.pelterel.kindersicherung.model.store.room.AppDatabase
import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem

object AppUsageSource {

    fun getUsageLiveData(database: AppDatabase): LiveData<AppBlockList> {
        val categoryItems = database.categoryDao().observeAll()
        val appItems: LiveData<List<CategoryAppItem>> = database.categoryAppDao().observeAll()

        // Each category emission replaces the prior mapping with a new one over appItems, pairing
        // the latest categories with the latest apps.
        return categoryItems.switchMap { categories -> appItems.map { apps -> AppBlockList.create(categories, apps, true) }}
    }
}
