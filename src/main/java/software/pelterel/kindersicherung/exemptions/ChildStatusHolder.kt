/*
 * Offers the launcher apps as LiveData that listens for package installs and removals only while
 * it has active observers. It reloads the list through AppManager on a background thread. Each
 * call to liveStatus makes a new LiveData with its own receiver.
 */
package software.pelterel.kindersicherung.exemptions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import java.util.concurrent.Executors

/**
 * The apps of this device while someone observes them, read again when an app is installed or
 * removed.
 */
object ChildStatusHolder {
    /**
     * One thread for all instances, so the loads run one after another and post in the order they
     * were started.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The application context keeps the receiver registration independent of any activity.
     */
    fun liveStatus(context: Context): LiveData<ChildProfile> = InstalledApps(context.applicationContext)

    private class InstalledApps(private val context: Context) : LiveData<ChildProfile>() {
        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = reload()
        }

        private fun reload() {
            // postValue, because the load runs off the main thread.
            executor.execute { postValue(AppManager.load(context)) }
        }

        override fun onActive() {
            context.registerReceiver(receiver, IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addDataScheme("package")
            })
            // Loads on each activation, so observers see changes made while nothing was observing.
            reload()
        }

        override fun onInactive() {
            // A load that is already queued may still post after this.
            context.unregisterReceiver(receiver)
        }
    }
}
