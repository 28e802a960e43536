package software.pelterel.kindersicherung.prefs

import com.orhanobut.hawk.Hawk
import software.pelterel.kindersicherung.barcode.KeyGenerator
import software.pelterel.kindersicherung.util.RandomCodeGenerator

/**
 * The settings of a parent device, stored with Hawk.
 */
class ParentConfiguration {
    /**
     * Empty until a title is stored.
     */
    var title: String by Preference("parent_title", "").asProperty()

    /**
     * Whether the parent protection is on; with it this device syncs with its child devices.
     */
    var isLinked: Boolean by Preference("parent_enabled", false).asProperty()

    /**
     * The hash of the password that SetParentPasswordActivity sets.
     */
    var passwordHash: String by Preference("parent_password", "").asProperty()

    /**
     * The parent's key, made on first use; child devices learn it from the learn code.
     */
    val key: ByteArray
        get() = Hawk.get<ByteArray>("parent_signing_key") ?: KeyGenerator.randomKey().also { Hawk.put("parent_signing_key", it) }

    /**
     * The secret this device proves itself with to the sync server, made on first use.
     */
    val authToken: String
        get() = Hawk.get<String>("parent_auth_token") ?: RandomCodeGenerator.randomString().also { Hawk.put("parent_auth_token", it) }

    /**
     * The number of the next change sent to a child; the sync server's time sets it.
     */
    var sequenceNumber: Long by Preference("parent_sequence_number", 0L).asProperty()

    /**
     * The ids of received messages, acknowledged with the next sync.
     */
    val pendingMessageIds: List<String>
        get() = Hawk.get("parent_pending_message_ids", emptyList())

    /**
     * Stores the ids to acknowledge with the next sync and replaces any list held before. An empty
     * list leaves nothing pending.
     */
    fun acknowledgeMessages(messageIds: List<String>) {
        Hawk.put("parent_pending_message_ids", messageIds)
    }

    /**
     * Stores the wall-clock start of the sync in milliseconds since the epoch.
     */
    fun markSyncStarted() {
        Hawk.put("parent_last_sync_started", System.currentTimeMillis())
    }

    /**
     * 0 until a value is stored.
     */
    var counter: Long by Preference("parent_counter", 0L).asProperty()

    var currentPage: Int by Preference("parent_current_page", 0).asProperty()
}
