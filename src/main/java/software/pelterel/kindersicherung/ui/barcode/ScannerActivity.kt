/*
 * Shows a QR-only camera scanner and hands one string back to the caller as the "barcode_data"
 * extra with RESULT_OK. That string comes either from a decoded QR code or from a local "nfc_code"
 * broadcast that carries it under "data". Callers build the start intent through LAUNCHER, and its
 * optional "reason" and "forAuth" extras decide in onCreate whether a formatted authentication
 * message appears above the scanner. onResume registers the broadcast receiver and opens a camera
 * for the preview, and onPause undoes both, so results only arrive while the screen is in the
 * foreground.
 */
package software.pelterel.kindersicherung.ui.barcode

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.core.CameraWrapper
import me.dm7.barcodescanner.zxing.ZXingScannerView
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.screen.base.BillingActivity
import software.pelterel.kindersicherung.ui.authentication.AuthenticationReasonData

class ScannerActivity : BillingActivity() {
    /**
     * Lazy, so the lookup first runs at onCreate's setFormats call, after setContentView has
     * inflated the layout; touching it any earlier would find no view.
     */
    private val scanner by lazy { findViewById<ZXingScannerView>(R.id.scanner) }

    /**
     * Registered in onResume for the "nfc_code" action; the sender must put the value under
     * "data", and the first broadcast finishes the activity with it.
     */
    private val resultReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            setResult(Activity.RESULT_OK, Intent().putExtra("barcode_data", intent!!.getStringExtra("data")))
            finish()
        }
    }
    // Never registered anywhere
    private val contentReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            setResult(Activity.RESULT_OK, Intent().putExtra("barcode_data", intent!!.getStringExtra("content")))
            finish()
        }
    }

    class ScannerLauncher{
        /**
         * "reason" is only written when it is non-null, which is why onCreate checks hasExtra
         * before reading it; forAuth is always written.
         */
        fun putExtras(reason: AuthenticationReasonData?, forAuth: Boolean, intent: Intent){
            if(reason != null) {
                intent.putExtra("reason", reason)
            }
            intent.putExtra("forAuth", forAuth)
        }

        fun createIntent(reason: AuthenticationReasonData?, forAuth: Boolean, context: Context): Intent{
            val intent = Intent(context, ScannerActivity::class.java)
            LAUNCHER.putExtras(reason, forAuth, intent)
            return  intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reason : AuthenticationReasonData?
        if (intent.hasExtra("reason")) {
            reason = intent.getParcelableExtra("reason")
        } else {
            reason = null
        }
        // A missing forAuth extra reads as false, which hides the message view.
        val forAuth = intent.getBooleanExtra("forAuth", false)
        setContentView(R.layout.activity_scanner)

        scanner.setFormats(FORMATS)
        scanner.setResultHandler(object : ZXingScannerView.ResultHandler {
            override fun handleResult(rawResult: Result) {
                // A decoded QR code is returned under the same extra key as the broadcast path, so
                // the caller cannot tell which source produced it.
                setResult(Activity.RESULT_OK, Intent().putExtra("barcode_data", rawResult.text))
                finish()
            }
        })
        if(forAuth) {
            findViewById<TextView>(R.id.message).visibility = View.VISIBLE
            // Only reached when forAuth is true, but reason can still be null here if the launcher
            // was given none.
            findViewById<TextView>(R.id.message).setText(AuthenticationReasonData.messages.format(this, reason))
        } else {
            findViewById<TextView>(R.id.message).visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the receiver is registered at most once
        // across pause and resume cycles.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver)
        scanner.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, IntentFilter("nfc_code"))
        var camera: Camera? = null
        try {
            // Camera.open() returns null when there is no back-facing camera; throwing here sends
            // that case down the same fallback path as a failed open.
            camera = Camera.open()
            if(camera == null) throw NullPointerException()
        } catch (e: Exception) {
            try {
                // The fallback opens the camera with id 0, whichever way it faces.
                camera = Camera.open(0)
                if(camera == null) throw NullPointerException()
            } catch (e: Exception) {
                // no camera could be opened; the scanner stays without one
            }
        }
        // If both attempts failed, camera stays null and no preview is set up.
        camera?.let { scanner.setupCameraPreview(CameraWrapper.getWrapper(it, 0)) }
    }

    companion object {
        private val FORMATS = listOf(BarcodeFormat.QR_CODE)
        val LAUNCHER = ScannerLauncher()
    }
}
