/*
 * Acts as a Picasso request handler that turns the text of a barcode: URI into a black-and-white
 * QR code bitmap. buildUri wraps the text, canHandleRequest matches the scheme, and load reads the
 * text back through schemeSpecificPart. load then encodes the text at the request's target size
 * and paints each matrix cell as one pixel.
 */
package software.pelterel.kindersicherung.picasso

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.IOException

object BarcodeRequestHandler : RequestHandler() {
    private val writer = QRCodeWriter()
    /**
     * A margin of 0 leaves out the quiet zone, so the code reaches the edges of the bitmap.
     */
    private val hints = mapOf<EncodeHintType, Int>(EncodeHintType.MARGIN to 0)

    override fun canHandleRequest(data: Request): Boolean {
        return data.uri.scheme == "barcode"
    }

    override fun load(request: Request, networkPolicy: Int): RequestHandler.Result {
        try {
            val schemeSpecificPart = request.uri.schemeSpecificPart

            val bitMatrix = writer.encode(
                schemeSpecificPart, BarcodeFormat.QR_CODE,
                request.targetWidth, request.targetHeight, hints
            )

            val width = bitMatrix.width
            val height = bitMatrix.height
            // Pixels are stored row by row: cell (x, y) goes to index y * width + x, so in a
            // 3-wide matrix cell (1, 2) lands at index 7.
            val pixels = IntArray(width * height)

            for (y in 0 until height) {
                val offset = y * width

                for (x in 0 until width) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) {
                        Color.BLACK
                    } else {
                        Color.WHITE
                    }
                }
            }

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)

            return RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK)
        } catch (e: WriterException) {
            // Wrapping the exception in IOException lets Picasso report an encoding failure as a
            // failed load.
            throw IOException(e)
        }

    }

    fun buildUri(data: String): Uri {
        return Uri.fromParts("barcode", data, null)
    }
}
