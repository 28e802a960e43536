/*
 * Shows a QR code for a child device to scan, either a learn code or a license token, and offers
 * the same text over NFC. Each refresh increments the stored counter on one shared background
 * thread, builds the code from the parent key, and then draws it on the main thread through the
 * barcode request handler of Picasso. The last text drawn is kept in code, which createNdefMessage
 * sends before triggering another refresh.
 */
package software.pelterel.kindersicherung.ui.parent

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.NfcEvent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import software.pelterel.kindersicherung.ExtensionComponents
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.barcode.LearnCode
import software.pelterel.kindersicherung.barcode.LicenseToken
import software.pelterel.kindersicherung.binding.CheckCardBinding
import software.pelterel.kindersicherung.picasso.BarcodeRequestHandler
import software.pelterel.kindersicherung.picasso.PicassoHolder
import software.pelterel.kindersicherung.prefs.AppSettings
import java.util.concurrent.Executors

class ParentCodeFragment : Fragment(), NfcAdapter.CreateNdefMessageCallback {
    /**
     * Null until the first code is shown, so createNdefMessage returns no message before then.
     */
    private var code: String? = null

    override fun createNdefMessage(nfcEvent: NfcEvent): NdefMessage? {
        if (code != null) {
            try {
                // The record type bytes come from ExtensionComponents.getSeedBytes(), and the
                // record id is empty.
                val recordType = ExtensionComponents.getSeedBytes()
                val id = ByteArray(0)
                val message = NdefMessage(
                        NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, recordType, id,
                                code!!.toByteArray()))
                return message
            } finally {
                // Runs after the message is built, and also if building it throws, clicking the
                // refresh card view.
                requireView().findViewById<CardView>(R.id.code_refresh_card).performClick()
            }
        }
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dataBinding = CheckCardBinding.inflate(inflater, container, false)

        fun showQrCode(data: String) {
            code = data
            // code is set before this check, so NFC still gets the new value even when the
            // fragment is detached and drawing is skipped.
            if (activity == null) return

            val request = PicassoHolder.getPicasso(context!!).load(BarcodeRequestHandler.buildUri(data))

            request.fit()
            request.into(dataBinding.icon)
        }

        fun generateCode(isLearn: Boolean) {

            val appSettings = AppSettings.getInstance(context!!)
            val parentConfig = appSettings.configuration

            // The single-thread executor runs requests one at a time, so each one increments and
            // then reads the counter in turn; a stored 4 gives this code 5, and the next refresh
            // gets 6.
            executor.submit {
                val signingKey = parentConfig.key
                val title = parentConfig.title
                parentConfig.counter = parentConfig.counter + 1
                val counter = parentConfig.counter

                // Drawing is posted back to the main looper because Picasso's into() must be
                // called on the main thread.
                mainHandler.post {

                    // A checked box gives a learn code that also carries the title; an unchecked
                    // box gives a license token built only from the key and counter.
                    if (isLearn) {
                        showQrCode(LearnCode(signingKey, counter, title).toBase64())
                    } else {
                        showQrCode(LicenseToken.create(signingKey, counter).toBase64())
                    }
                }
            }
        }

        fun refreshCode() {
            generateCode(dataBinding.checkBox.isChecked)
        }

        dataBinding.checkBox.setOnCheckedChangeListener { _, _ -> refreshCode() }
        dataBinding.card.setOnClickListener { refreshCode() }

        // Each view creation makes a fresh code and uses up one counter value.
        refreshCode()
        return dataBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Shared by all instances, so codes from recreated fragments are still generated one after
         * another.
         */
        private val executor = Executors.newSingleThreadExecutor()
        private val mainHandler = Handler(Looper.getMainLooper())
    }


}
