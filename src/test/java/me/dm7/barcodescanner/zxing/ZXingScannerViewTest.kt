package me.dm7.barcodescanner.zxing

import software.pelterel.kindersicherung.AppTest
import android.app.Activity
import android.hardware.Camera
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.core.CameraWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import software.pelterel.kindersicherung.barcode.KeyGenerator
import software.pelterel.kindersicherung.barcode.LearnCode

@RunWith(RobolectricTestRunner::class)
class ZXingScannerViewTest : AppTest() {
    @Test
    fun aCameraFrameShowingALearnCodeReachesTheResultHandler() {
        val code = LearnCode(KeyGenerator.randomKey(), 1, "Dad").toBase64()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val camera = Camera.open()
        val size = 480
        camera.parameters = camera.parameters.apply { setPreviewSize(size, size) }
        val scanner = ZXingScannerView(activity)
        scanner.setupLayout(CameraWrapper.getWrapper(camera, 0))
        activity.setContentView(scanner)
        scanner.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
        scanner.layout(0, 0, size, size)
        val scanned = mutableListOf<String>()
        scanner.setResultHandler { scanned += it.text }

        // the frame's luminance plane: the code, white around it, in the middle of the picture
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200)
        val frame = ByteArray(size * size * 3 / 2) { if (it < size * size) 255.toByte() else 128.toByte() }
        val offset = (size - 200) / 2
        for (y in 0 until 200) for (x in 0 until 200) {
            if (matrix[x, y]) frame[(y + offset) * size + x + offset] = 0
        }
        scanner.onPreviewFrame(frame, camera)

        assertEquals(listOf(code), scanned)
    }
}
