/*
 * Pushes each list emitted by an observed query into a WhitelistAdapter, replacing its items; a
 * null emission is passed through as null.
 */
package software.pelterel.kindersicherung.phone

import androidx.lifecycle.Observer
import software.pelterel.kindersicherung.model.store.room.entities.AllowedContactItem

internal class EntriesObserver(
    private val adapter: WhitelistAdapter
) : Observer<List<AllowedContactItem>> {

    override fun onChanged(t: List<AllowedContactItem>?) {
        adapter.items = t
    }
}
