/*
 * Runs the child's periodic remote sync as a WorkManager worker and schedules that work. The
 * worker holds the shared sync lock, posts timestamped progress text to the shared status queue,
 * and maps outcomes to WorkManager results: success, retry after any exception, or failure when
 * child mode is off. Scheduling runs on the sync manager's single-thread executor and replaces any
 * earlier periodic request under one unique name.
 */
package software.pelterel.kindersicherung.service.child.remote

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import software.pelterel.kindersicherung.service.child.remote.RemoteSyncManager.Companion.currentDateTime
import software.pelterel.kindersicherung.service.child.remote.RemoteSyncManager.Companion.statusQueue
import software.pelterel.kindersicherung.prefs.AppSettings
import java.util.concurrent.TimeUnit

class IntervalRemoteWork(context: Context, workerParameters: WorkerParameters)
    : Worker(context, workerParameters) {

    override fun doWork(): Result {
        val manager = RemoteSyncManager(applicationContext)
        // Holding RemoteSyncManager.lock serializes this run with any other code that syncs under
        // the same lock.
        synchronized(RemoteSyncManager.lock) {
            if (manager.isChildMode) {
                try {
                    statusQueue.postValue(currentDateTime() + " trying to sync")
                    manager.syncWithRetry()
                    statusQueue.postValue(currentDateTime() + " sync was successfully")
                } catch (e: Exception) {
                    statusQueue.postValue(currentDateTime() + " sync failed")
                    return Result.retry()
                }
                return Result.success()
            } else {
                statusQueue.postValue(currentDateTime() + " sync is disabled")
                return Result.failure()
            }
        }
    }

    private class EnqueueSyncTask(private val context: Context) : Runnable {

        override fun run() {
            val settings = AppSettings.getInstance(context).childSettings
            // The repeat interval is read from the child settings in minutes. REPLACE makes a
            // changed interval take effect on the next enqueue, and each run requires a connected
            // network.
            WorkManager.getInstance().enqueueUniquePeriodicWork(
                    "sync_child_interval",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    PeriodicWorkRequest.Builder(IntervalRemoteWork::class.java,
                            settings.getRemoteInterval().toLong(), TimeUnit.MINUTES)
                            .setConstraints(Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .build()
                            )
                            .build()
            )
        }
    }

    companion object {
        fun enqueue(context: Context) {
            RemoteSyncManager.executor.submit(EnqueueSyncTask(context))
        }
    }
}
