/*
 * Holds the schema upgrades from version 1 to 7. Room runs each step whose start version matches
 * the stored one, in order, until it reaches AppDatabase's version. It then checks the tables
 * against the entity classes and rejects any mismatch. Version 6 rebuilds four tables so their
 * columns match those entities, and version 7 adds the upload queue table.
 */
package software.pelterel.kindersicherung.model.store.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object AppMigrations {
    val migration1To2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // device_id starts out UNIQUE with replace on conflict; the table rebuilt in
            // migration5To6 no longer declares that.
            database.execSQL("create table parent_child_devices( _id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, device_status TEXT NOT NULL, local_change TEXT, server_change TEXT, last_change_time INTEGER, hidden INTEGER)")
        }
    }

    val migration2To3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows get NULL for the new column, which CategoryItem maps to a nullable
            // Int; the same holds for temporarily_blocked in the next step.
            database.execSQL("ALTER TABLE categories ADD COLUMN extra_time INTEGER")
        }
    }

    val migration3To4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE categories ADD COLUMN temporarily_blocked INTEGER")
        }
    }

    val migration4To5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("create table allowedcontacts( _id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT NOT NULL, phone_number TEXT NOT NULL)")
        }
    }

    val migration5To6 = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Removes the view app_view if it is present; no later step recreates it.
            database.execSQL("drop view if exists app_view")

            // SQLite cannot change a column's constraints in place, so each table is renamed,
            // recreated with NOT NULL on _id, filled from the old copy, and then the old copy is
            // dropped.
            database.execSQL("ALTER TABLE allowedcontacts RENAME TO allowedcontacts_old")
            database.execSQL("CREATE TABLE `allowedcontacts` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_name` TEXT NOT NULL, `phone_number` TEXT NOT NULL)")
            database.execSQL("INSERT INTO allowedcontacts (_id, display_name, phone_number) SELECT _id, display_name, phone_number FROM allowedcontacts_old")
            database.execSQL("DROP TABLE allowedcontacts_old")

            database.execSQL("ALTER TABLE apps RENAME TO apps_old")
            database.execSQL("CREATE TABLE `apps` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package` TEXT NOT NULL, `category_id` INTEGER NOT NULL)")
            // Rows whose _id is NULL are left behind, since the new _id column rejects them.
            database.execSQL("INSERT INTO apps (_id, package, category_id) SELECT _id, package, category_id FROM apps_old WHERE _id IS NOT NULL")
            database.execSQL("DROP TABLE apps_old")

            database.execSQL("ALTER TABLE categories RENAME TO categories_old")
            database.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `time_configuration` TEXT NOT NULL, `last_use` TEXT, `last_use_duration` INTEGER, `extra_time` INTEGER, `temporarily_blocked` INTEGER)")
            // IFNULL turns a NULL time_configuration into a non-null value so the copy passes the
            // new NOT NULL constraint.
            database.execSQL("INSERT INTO categories (_id, title, time_configuration, last_use, last_use_duration, extra_time, temporarily_blocked) SELECT _id, title, IFNULL(time_configuration, \"\"), last_use, last_use_duration, extra_time, temporarily_blocked FROM categories_old WHERE _id IS NOT NULL")
            database.execSQL("DROP TABLE categories_old")

            database.execSQL("ALTER TABLE parent_child_devices RENAME TO parent_child_devices_old")
            database.execSQL("CREATE TABLE IF NOT EXISTS `parent_child_devices` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` TEXT NOT NULL, `device_status` TEXT NOT NULL, `local_change` TEXT, `server_change` TEXT, `last_change_time` INTEGER, `hidden` INTEGER)")
            database.execSQL("INSERT INTO parent_child_devices (_id, device_id, device_status, local_change, server_change, last_change_time, hidden) SELECT _id, device_id, device_status, local_change, server_change, last_change_time, hidden FROM parent_child_devices_old WHERE _id IS NOT NULL")
            database.execSQL("DROP TABLE parent_child_devices_old")
        }
    }

    val migration6To7 = object : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // sequence_number has no AUTOINCREMENT, so callers choose its value.
            database.execSQL("CREATE TABLE IF NOT EXISTS `upload_config_change` (`sequence_number` INTEGER NOT NULL, `target_device_id` TEXT NOT NULL, `encrypted_change` TEXT NOT NULL, `cleartext_change` TEXT NOT NULL, `was_sent` INTEGER NOT NULL, PRIMARY KEY(`sequence_number`))")
        }
    }
}
