package software.pelterel.kindersicherung.phone

import software.pelterel.kindersicherung.model.store.room.AppDatabase
import software.pelterel.kindersicherung.model.store.room.entities.AllowedContactItem

/**
 * Adds a new whitelist entry to the database.
 *
 * @param database Reference to the database.
 * @param displayName The contact's display name.
 * @param phoneNumber The contact's phone number.
 */
internal class InsertEntryRunnable(
    private val database: AppDatabase,
    private val displayName: String,
    private val phoneNumber: String
) : Runnable {

    /**
     * An id of 0 lets the database assign a new key. The same number can be inserted more than
     * once unless the entity prevents it.
     */
    override fun run() {
        database.allowedContactDao().insert(
            AllowedContactItem(
                id = 0,
                displayName = displayName,
                phoneNumber = phoneNumber
            )
        )
    }
}
