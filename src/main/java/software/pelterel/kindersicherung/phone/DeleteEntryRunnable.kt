/*
 * Deletes one whitelist row by id through the allowed-contact DAO, as a Runnable for a background
 * executor.
 */
package software.pelterel.kindersicherung.phone

import software.pelterel.kindersicherung.model.store.room.AppDatabase

internal class DeleteEntryRunnable(
        private val database: AppDatabase,
        private val id: Int
) : Runnable {

    override fun run() {
        database.allowedContactDao().deleteById(id)
    }
}
