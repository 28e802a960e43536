package software.pelterel.kindersicherung.service.websocket

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.q
import d.a.b.a_2
import d.a.b.b_2
import d.a.b.e_2
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.sync.SyncClient
import software.pelterel.kindersicherung.service.parent.sync.ParentSyncIntentService

/**
 * Reference-counted socket: it is open while at least one acquire() has no matching release.
 */
class RealtimeConnection(private val context: Context) {
    private val session = AppSettings.DeviceTimeZone[context].getParent()
    private val socket: e_2

    private var refCount = 0
    private var connected: Boolean = false

    private val mutableConnectionStatus = q<Boolean>().apply { b(false) }
    val connectionStatus: LiveData<Boolean> = mutableConnectionStatus

    init {
        val options = b_2.a_2()
        options.l = arrayOf("websocket")
        options.j = SyncClient.instance.getClient()
        socket = b_2.a("https://cs.example", options)

        AppSettings.DeviceTimeZone[context].getParent().categories

        // On connect, subscribes with the hashed session key; the callback marks the status
        // connected and starts a sync.
        socket.b("connect") {
            socket.a("subscribe",
                    BucketCodec.instance.hashKey(session.key!!),
                    AppSettings.DeviceTimeZone[context].getParent().parentKey,
                    a_2 { mutableConnectionStatus.a(true); ParentSyncIntentService.doSync(context) })
        }

        socket.b("disconnect") {
            mutableConnectionStatus.a(false)
        }

        socket.b("changes") {
            ParentSyncIntentService.doSync(context)
        }
    }

    fun openSocket() {
        // Opens only once, only for a connected device, and only while someone holds a reference.
        if (!connected && session.isDeviceConnected && refCount > 0) {
            socket.c()
            connected = true
        }
    }

    fun acquire() {
        refCount++
        openSocket()
    }

    fun release() {
        // Closing is delayed 500 ms so a quick release followed by acquire keeps the same socket
        // open.
        mainHandler.postDelayed({
            releaseNow()
        }, 500)
    }

    fun releaseNow() {
        refCount--

        if (refCount == 0 && connected) {
            socket.d()
            connected = false
            mutableConnectionStatus.b(false)
        }
    }

    companion object {
        private var instance: RealtimeConnection? = null
        private val mainHandler = Handler(Looper.getMainLooper())

        fun getInstance(context: Context): RealtimeConnection {
            // Not synchronized, so it is meant to be called from one thread; the application
            // context avoids holding an Activity.
            if (instance == null) {
                instance = RealtimeConnection(context.applicationContext)
            }

            return instance!!
        }
    }
}
