package software.pelterel.kindersicherung.ui.overlay

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.widget.Toast

/**
 * Shows a short message over the app in use, such as the time that remains.
 */
class OverlayService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start with no message shows nothing but is still stopped.
        intent?.getStringExtra(EXTRA_MESSAGE)?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        // Stops only when this is the latest start, so a newer start is not cut short;
        // START_NOT_STICKY keeps the system from restarting the service with no intent.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        private const val EXTRA_MESSAGE = "message"

        fun startWithMessage(context: Context, message: String) {
            context.startService(Intent(context, OverlayService::class.java).putExtra(EXTRA_MESSAGE, message))
        }
    }
}
