package software.pelterel.kindersicherung.model.store.room

import android.content.Context
import androidx.room.Room

/**
 * Process-wide single database instance, built lazily on first request.
 */
object AppDatabaseHolder {
    private val lock = Any()
    @Volatile private var database: AppDatabase? = null

    fun getDatabase(context: Context): AppDatabase {
        // checked outside and inside the lock so the lock is only taken until the database exists
        if (database == null) {
            // The inner check stops a second thread that waited on the lock from building another
            // instance.
            synchronized(lock) {
                if (database == null) {
                    // Migrations run in version order; a missing step in the chain falls back to
                    // wiping and recreating the database.
                    database = Room.databaseBuilder(context, AppDatabase::class.java, "data.db")
                        .addMigrations(
                            AppMigrations.migration1To2,
                            AppMigrations.migration2To3,
                            AppMigrations.migration3To4,
                            AppMigrations.migration4To5,
                            AppMigrations.migration5To6,
                            AppMigrations.migration6To7
                        )
                        .fallbackToDestructiveMigration()
                        // the managers answer the screens' edits at once, on the main thread
                        .allowMainThreadQueries()
                        .build()
                }
            }
        }
        // Never null here, because the field is only assigned and never cleared.
        return database!!
    }
}
