/*
 * Declares the Room database of five entity tables at schema version 7. Room generates the
 * subclass that implements each abstract DAO getter, and AppDatabaseHolder builds the one shared
 * instance with the migrations from AppMigrations.
 */
package software.pelterel.kindersicherung.model.store.room

import androidx.room.Database
import androidx.room.RoomDatabase
import software.pelterel.kindersicherung.model.store.room.dao.AllowedContactDao
import software.pelterel.kindersicherung.model.store.room.dao.CategoryAppDao
import software.pelterel.kindersicherung.model.store.room.dao.CategoryDao
import software.pelterel.kindersicherung.model.store.room.dao.ChildDeviceDao
import software.pelterel.kindersicherung.model.store.room.dao.UploadConfigChangeDao
import software.pelterel.kindersicherung.model.store.room.entities.AllowedContactItem
import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem
import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceItem
import software.pelterel.kindersicherung.model.store.room.entities.UploadConfigChange

/**
 * Raising the version without a migration chain that reaches it makes the builder's
 * fallbackToDestructiveMigration drop and recreate every table. With exportSchema false, no schema
 * file is written.
 */
@Database(
    entities = [
        CategoryItem::class,
        CategoryAppItem::class,
        ChildDeviceItem::class,
        AllowedContactItem::class,
        UploadConfigChange::class
    ],
    version = 7,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryDao
    abstract fun categoryAppDao(): CategoryAppDao
    abstract fun childDeviceDao(): ChildDeviceDao
    abstract fun allowedContactDao(): AllowedContactDao
    abstract fun uploadConfigChangeDao(): UploadConfigChangeDao
}
