/*
 * Keeps one reference-counted socket.io connection that starts parent syncs when the server
 * reports changes. acquire and release count users. The socket opens while the count is above zero
 * and the device is linked, and it closes when the count falls back to zero. Connect, disconnect
 * and changes events update connectionStatus or start ParentSyncIntentService.
 */
package software.pelterel.kindersicherung.service.websocket

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.sync.SyncClient
import software.pelterel.kindersicherung.service.parent.sync.ParentSyncIntentService

class RealtimeConnection(private val context: Context) {
    private val configuration = AppSettings.DeviceTimeZone[context].configuration
    private val socket: Socket

    private var refCount = 0
    private var connected: Boolean = false

    private val mutableConnectionStatus = MutableLiveData<Boolean>().apply { value = false }
    val connectionStatus: LiveData<Boolean> = mutableConnectionStatus

    init {
        val options = IO.Options()
        options.transports = arrayOf("websocket")
        options.webSocketFactory = SyncClient.client
        // The system property points runs and tests at a stand-in of the server.
        socket = IO.socket(System.getProperty("kindersicherung.socket.url", "https://cs.example"), options)

        // On connect, subscribes with the hashed parent key; the callback marks the status
        // connected and starts a sync.
        socket.on(Socket.EVENT_CONNECT) {
            socket.emit("subscribe",
                    BucketCodec.hashKey(configuration.key),
                    configuration.authToken,
                    Ack { mutableConnectionStatus.postValue(true); ParentSyncIntentService.start(context) })
        }

        socket.on(Socket.EVENT_DISCONNECT) {
            mutableConnectionStatus.postValue(false)
        }

        socket.on("changes") {
            ParentSyncIntentService.start(context)
        }
    }

    fun openSocket() {
        // acquire also calls this method. Opening is skipped if the socket is already connected,
        // the device is not linked, or nobody holds a reference.
        if (!connected && configuration.isLinked && refCount > 0) {
            socket.connect()
            connected = true
        }
    }

    fun acquire() {
        refCount++
        openSocket()
    }

    fun release() {
        // The 500 ms delay stops a release that is soon followed by an acquire from dropping the
        // socket. With one user, release posts, acquire raises the count to 2, and the delayed
        // releaseNow brings it back to 1 without a disconnect.
        mainHandler.postDelayed({
            releaseNow()
        }, 500)
    }

    fun releaseNow() {
        refCount--

        if (refCount == 0 && connected) {
            socket.disconnect()
            connected = false
            // Setting value directly requires the main thread, so releaseNow must be called there;
            // release does this by posting to mainHandler.
            mutableConnectionStatus.value = false
        }
    }

    companion object {
        private var instance: RealtimeConnection? = null
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * The instance is created once with the application context, so the socket outlives any
         * single screen.
         */
        fun getInstance(context: Context): RealtimeConnection {
            if (instance == null) {
                instance = RealtimeConnection(context.applicationContext)
            }

            return instance!!
        }
    }
}
