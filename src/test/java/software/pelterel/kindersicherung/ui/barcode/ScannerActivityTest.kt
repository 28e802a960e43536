/*
 * Tests the barcode screen's two ways to a result: a QR code in a camera preview frame, and a code
 * sent by a local broadcast named "nfc_code". In both cases the screen must finish with RESULT_OK
 * and the code under "barcode_data". The first test also checks that a reason passed in the launch
 * intent is shown, and the second that without a reason the message is hidden. The camera case
 * draws a QR matrix into a synthetic preview frame and hands it to the scanner view directly, so
 * no real camera runs.
 */
package software.pelterel.kindersicherung.ui.barcode

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.authentication.AuthenticationReasonData

@RunWith(RobolectricTestRunner::class)
class ScannerActivityTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A manipulation attempt, whose reason text the scanner screen must show.
     */
    private val reason = AuthenticationReasonData(AuthenticationReasonData.Reason.ManipulationAttempt)

    @Test
    fun aCodeInFrontOfTheCameraIsTheResultAndTheReasonIsShown() {
        val activity = Robolectric.buildActivity(ScannerActivity::class.java, ScannerActivity.LAUNCHER.createIntent(reason, true, context))
            .setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.message).visibility)
        assertEquals(activity.getString(R.string.authentication_reason_manipulation), activity.findViewById<TextView>(R.id.message).text.toString())

        val scanner = activity.findViewById<ZXingScannerView>(R.id.scanner)
        val size = 480
        // Measuring and laying out the scanner view at 480 by 480 gives it a size to map preview
        // frames onto.
        scanner.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
        scanner.layout(0, 0, size, size)
        // The preview size is set to the same 480 by 480, so the frame below matches the camera
        // parameters the scanner reads.
        val camera = Camera.open().apply { parameters = parameters.apply { setPreviewSize(size, size) } }
        val matrix = QRCodeWriter().encode("learn code", BarcodeFormat.QR_CODE, 200, 200)
        // A YUV 4:2:0 frame: 480 × 480 = 230400 luma bytes set to 255 (white), then half as many
        // chroma bytes set to 128 (no colour), 345600 bytes in all.
        val frame = ByteArray(size * size * 3 / 2) { if (it < size * size) 255.toByte() else 128.toByte() }
        for (y in 0 until 200) for (x in 0 until 200) {
            // Dark modules of the 200-pixel QR matrix are written as luma 0 at an offset of 140 in
            // both axes, which centres the code, since 140 + 200 + 140 = 480.
            if (matrix[x, y]) frame[(y + 140) * size + x + 140] = 0
        }
        // The result is checked right after this call, with no looper idling in between.
        scanner.onPreviewFrame(frame, camera)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("learn code", shadowOf(activity).resultIntent.getStringExtra("barcode_data"))
    }

    @Test
    fun aCodeThatArrivesOverNfcIsTheResultToo() {
        val activity = Robolectric.buildActivity(ScannerActivity::class.java, ScannerActivity.LAUNCHER.createIntent(null, false, context))
            .setup().get()
        // With a null reason the message view is hidden.
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.message).visibility)

        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("nfc_code").putExtra("data", "nfc learn code"))
        // Local broadcasts are delivered through the main looper, so it must be idled before the
        // result is checked.
        shadowOf(activity.mainLooper).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("nfc learn code", shadowOf(activity).resultIntent.getStringExtra("barcode_data"))
    }
}
