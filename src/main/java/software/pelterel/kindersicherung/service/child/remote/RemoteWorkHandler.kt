package software.pelterel.kindersicherung.service.child.remote

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Syncs soon after a remote setting changed, once the network is there, beside the periodic sync.
 */
object RemoteWorkHandler {
    fun schedule(context: Context) {
        // REPLACE drops a still-pending request, so changes in quick succession give one sync
        // instead of a queue. The name is the one reset cancels.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "sync_child_now",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(IntervalRemoteWork::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )
    }
}
