package software.pelterel.kindersicherung

import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.squareup.picasso.Picasso
import org.junit.After
import software.pelterel.kindersicherung.manage.policy.LocalRestrictionManager
import software.pelterel.kindersicherung.model.store.room.AppDatabase
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.picasso.PicassoHolder
import software.pelterel.kindersicherung.service.child.foreground.ForegroundAppSource
import software.pelterel.kindersicherung.service.websocket.RealtimeConnection
import software.pelterel.kindersicherung.util.RemoteTime

/**
 * Base of the tests that start the app. Robolectric makes the Application anew for each test, but
 * the process-wide instances stay: WorkManager's and its constraint trackers, the database, the time source, the foreground
 * app source, the local manager, the realtime connection and the code images' Picasso. Forgetting them after each test gives the next one what a new process would have.
 */
abstract class AppTest {
    @After
    fun forgetProcessState() {
        forget(WorkManagerImpl::class.java, "sDelegatedInstance")
        forget(WorkManagerImpl::class.java, "sDefaultInstance")
        forget(Trackers::class.java, "sInstance")
        // The forgotten database is closed as well, so no later test runs on its open connection.
        forget(AppDatabaseHolder::class.java, "database")?.let { (it as AppDatabase).close() }
        forget(RemoteTime::class.java, "instance")
        forget(ForegroundAppSource::class.java, "source")
        forget(LocalRestrictionManager::class.java, "instance")
        (forget(RealtimeConnection::class.java, "instance") as RealtimeConnection?)?.releaseNow()
        (forget(PicassoHolder::class.java, "picasso") as Picasso?)?.shutdown()
    }

    /**
     * Reads the static field and sets it to null, returning the old value so the caller can close
     * or shut it down; a renamed field makes getDeclaredField throw.
     */
    private fun forget(owner: Class<*>, field: String): Any? =
        owner.getDeclaredField(field).run {
            isAccessible = true
            get(null).also { set(null, null) }
        }
}
