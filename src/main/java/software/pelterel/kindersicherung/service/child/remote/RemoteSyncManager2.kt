package software.pelterel.kindersicherung.service.child.remote

import android.content.Context
import androidx.work.WorkManager

/**
 * Keeps the periodic sync of a child device running while its restrictions are monitored.
 */
class RemoteSyncManager2 private constructor(private val context: Context) {
    fun start() {
        IntervalRemoteWork.enqueue(context)
    }

    fun stop() {
        // Cancels by unique name only, so the one-off "sync_child_now" work still runs; reset ends
        // both.
        WorkManager.getInstance(context).cancelUniqueWork("sync_child_interval")
    }

    /**
     * Ends every pending sync, periodic or one-off, after the child settings were cleared.
     */
    fun reset() {
        stop()
        WorkManager.getInstance(context).cancelUniqueWork("sync_child_now")
    }

    companion object {
        private var instance: RemoteSyncManager2? = null

        /**
         * Synchronized so two threads can't each build an instance; the application context is
         * kept so no activity is held.
         */
        @Synchronized
        fun getInstance(context: Context): RemoteSyncManager2 =
            instance ?: RemoteSyncManager2(context.applicationContext).also { instance = it }
    }
}
