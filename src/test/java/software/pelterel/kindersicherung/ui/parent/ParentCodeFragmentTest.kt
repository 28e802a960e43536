/*
 * Tests the fragment that shows a parent's code as a QR image. `scan` reads the image as a child's
 * scanner would and waits for a code that differs from the one before. The first code is an unlock
 * token, and checking the learn box gives a learn code carrying the full key and title. One
 * counter rises by 1 with each new code, whatever its kind: a refresh tap or an NFC hand-over
 * makes the next one.
 */
package software.pelterel.kindersicherung.ui.parent

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.nfc.NfcAdapter
import android.nfc.NfcEvent
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertArrayEquals
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.barcode.Hasher
import software.pelterel.kindersicherung.barcode.LearnCode
import software.pelterel.kindersicherung.barcode.LicenseToken
import software.pelterel.kindersicherung.prefs.AppSettings

@RunWith(RobolectricTestRunner::class)
class ParentCodeFragmentTest : AppTest() {
    // what a child's scanner reads off the code on screen, once Picasso drew one that differs from the last
    private fun scan(image: ImageView, last: String?): String {
        // The loop gives up after 5 s of wall-clock time and then throws.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            // advances the main looper's clock too, so that layout and frames happen
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val bitmap = (image.drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) {
                val width = bitmap.width + 40
                val pixels = IntArray(width * (bitmap.height + 40)) { Color.WHITE }
                // The bitmap is copied into a white area 40 px wider and taller, at offset 20 px
                // on each side, so the reader gets a blank margin. A 200 by 200 bitmap gives a 240
                // by 240 array, and the copy starts at 20 * 240 + 20 = 4820.
                bitmap.getPixels(pixels, 20 * width + 20, width, 0, 0, bitmap.width, bitmap.height)
                // the placeholder, before Picasso drew the code, holds none that reads
                val text = try {
                    QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, bitmap.height + 40, pixels)))).text
                } catch (e: ReaderException) {
                    null
                }
                // A code equal to `last` is still the old one, so polling goes on until the image
                // changes.
                if (text != null && text != last) return text
            }
            // The sleep gives real time to work done off the main looper, which `idleFor` alone
            // does not advance.
            Thread.sleep(20)
        }
        throw AssertionError("no new code shown")
    }

    @Test
    fun theCodeTeachesTheParentsKeyOrUnlocksAndEachTapMakesANewOne() {
        // A plain FragmentActivity hosts the fragment, so no app activity's state takes part.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val configuration = AppSettings.get(activity).configuration
        configuration.title = "Mum's phone"
        val fragment = ParentCodeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val image = activity.findViewById<ImageView>(R.id.icon)!!

        val unlock = LicenseToken.fromBase64(scan(image, null))!!
        // The unlock token carries only the MD5 of the key, never the key, and the first code
        // counts 1.
        assertArrayEquals(Hasher.md5(configuration.key), unlock.keyHash)
        assertEquals(1L, unlock.counter)

        activity.findViewById<CheckBox>(R.id.learn_code_checkbox).isChecked = true
        // After the box is checked, the next code is a learn code with the key itself and the
        // title; its counter 2 continues the unlock token's count.
        val learn = LearnCode.fromBase64(scan(image, unlock.toBase64()))!!
        assertArrayEquals(configuration.key, learn.key)
        assertEquals("Mum's phone", learn.title)
        assertEquals(2L, learn.counter)

        activity.findViewById<android.view.View>(R.id.code_refresh_card).performClick()
        val shown = scan(image, learn.toBase64())
        assertEquals(3L, LearnCode.fromBase64(shown)!!.counter)

        // a child that takes the code over NFC gets the one shown, which is then replaced
        val event = ReflectionHelpers.callConstructor(NfcEvent::class.java,
            ClassParameter.from(NfcAdapter::class.java, null), ClassParameter.from(Byte::class.javaPrimitiveType, 1.toByte()))
        // The NFC payload is exactly the code on screen, counter 3; handing it over makes the
        // fragment show counter 4 next.
        assertEquals(shown, String(fragment.createNdefMessage(event)!!.records.single().payload))
        assertEquals(4L, LearnCode.fromBase64(scan(image, shown))!!.counter)
    }
}
