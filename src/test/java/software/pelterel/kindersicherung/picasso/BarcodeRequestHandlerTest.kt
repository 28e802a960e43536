package software.pelterel.kindersicherung.picasso

import software.pelterel.kindersicherung.AppTest
import android.graphics.Color
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import software.pelterel.kindersicherung.barcode.KeyGenerator
import software.pelterel.kindersicherung.barcode.LearnCode
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class BarcodeRequestHandlerTest : AppTest() {
    @Test
    fun aLearnCodeShownAsQrCodeIsReadBackByAScanner() {
        val code = LearnCode(KeyGenerator.randomKey(), 3, "Mum's phone").toBase64()
        val picasso = PicassoHolder.getPicasso(RuntimeEnvironment.getApplication())

        // Picasso refuses to load synchronously on the main thread, as the app never does
        val bitmap = Executors.newSingleThreadExecutor().submit<android.graphics.Bitmap> {
            picasso.load(BarcodeRequestHandler.buildUri(code)).resize(300, 300).get()
        }.get()

        // the code is drawn without a quiet zone; on screen the white card around it gives one
        val border = 20
        val width = bitmap.width + 2 * border
        val pixels = IntArray(width * width) { Color.WHITE }
        bitmap.getPixels(pixels, border * width + border, width, 0, 0, bitmap.width, bitmap.height)
        val scanned = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, width, pixels))))
        assertEquals(code, scanned.text)
        assertEquals("Mum's phone", LearnCode.fromBase64(scanned.text)!!.title)
    }
}
