/*
 * Lists, adds and removes trusted devices kept in the child settings from AppSettings. onCreate
 * loads the stored list, hands it to the adapter and registers startScanner as the host activity's
 * add action. Codes reach handleBarcode from the scanner's activity result, or from the "nfc_code"
 * local broadcast while the fragment is resumed. Every add or remove builds a new list and assigns
 * it to trustedDevices and adapter.data, then writes it back to preferences, which keeps all three
 * in step. Swiping a row right and long-pressing it both end in removeDevice.
 */
package software.pelterel.kindersicherung.ui.manage.authentication.trusteddevices

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import java.util.Arrays
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.barcode.LearnCode
import software.pelterel.kindersicherung.barcode.LicenseToken
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.barcode.ScannerActivity
import software.pelterel.kindersicherung.ui.manage.authentication.ManageAuthenticationActivity

class TrustedDevicesFragment : Fragment(), TrustedDeviceAdapter.OnRemoveListener {

    /**
     * Set in onCreate and replaced as a whole on every change, never altered in place. Reading it
     * before onCreate throws.
     */
    private lateinit var trustedDevices: List<LearnCode>

    /**
     * Created together with the fragment, so onCreate can set its data and listener before any
     * view exists.
     */
    private val adapter: TrustedDeviceAdapter = TrustedDeviceAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.manage_authentication_trusteddevices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager =
            LinearLayoutManager(context)
        recyclerView.adapter = adapter
        val callback: ItemTouchHelper.SimpleCallback =
            object :
                ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    return false
                }

                override fun onSwiped(
                    viewHolder: RecyclerView.ViewHolder,
                    direction: Int
                ) {
                    // Subtracts the header row, so adapter position 2 maps to trustedDevices index
                    // 1.
                    val position = viewHolder.adapterPosition - 1
                    removeDevice(position)
                }

                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // The header row can't be swiped away
                    return if (viewHolder.adapterPosition == 0) {
                        0
                    } else super.getMovementFlags(recyclerView, viewHolder)
                }
            }
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is read once here, and later changes come only from addDevice and removeDevice.
        val preferences = AppSettings.get(context!!).childSettings
        trustedDevices = preferences.getTrustedDevices()
        adapter.data = trustedDevices
        // Makes long presses call onRemoveRequested. The cast on the next line requires the host
        // activity to be a ManageAuthenticationActivity.
        adapter.listener = this
        (activity as ManageAuthenticationActivity).setAddAction(Runnable { this.startScanner() })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Other result codes, such as a cancelled scan, are ignored. The scanned text is read
            // from the "barcode_data" extra.
            REQUEST_SCAN -> if (resultCode == Activity.RESULT_OK) {
                val barcode =
                    data!!.getStringExtra("barcode_data")
                handleBarcode(barcode)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Request codes not defined in this fragment go to the superclass. A denial simply stops
        // here without starting the scanner.
        when (requestCode) {
            // The scanner starts once the user allowed the camera.
            REQUEST_CAMERA_PERMISSION -> if (hasCameraPermission()) startScanner()
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Returns true so the long click counts as handled.
     */
    override fun onRemoveRequested(position: Int): Boolean {
        removeDevice(position)
        return true
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Without the camera permission this only asks for it. onRequestPermissionsResult then calls
     * this method again once the permission is granted.
     */
    fun startScanner() {
        if (hasCameraPermission()) {
            val intent = ScannerActivity.LAUNCHER.createIntent(null, false, context!!)
            startActivityForResult(intent, REQUEST_SCAN)
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION
            )
        }
    }

    /**
     * LearnCode is tried first. LicenseToken is parsed only to choose the message: text that
     * parses as a license token shows add_devices_code_invalid, and anything else shows
     * add_devices_code_unknown.
     */
    fun handleBarcode(barcode: String?) {
        // Null or empty text is ignored without any message.
        if (barcode.isNullOrEmpty()) {
            return
        }
        val learnCode = LearnCode.fromBase64(barcode)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
        if (learnCode != null) {
            addDevice(learnCode)
        } else {
            val unlockCode = LicenseToken.fromBase64(barcode)
            if (unlockCode != null) {
                Snackbar.make(
                    recyclerView,
                    R.string.add_devices_code_invalid,
                    Snackbar.LENGTH_LONG
                )
                    .show()
            } else {
                Snackbar.make(
                    recyclerView,
                    R.string.add_devices_code_unknown,
                    Snackbar.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered here and unregistered in onPause, so NFC codes are handled
        // only while the fragment is resumed.
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(nfcReceiver, IntentFilter("nfc_code"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(nfcReceiver)
    }

    /**
     * Duplicates are found by comparing key contents with Arrays.equals, not by identity. A
     * duplicate only shows a message and changes nothing.
     */
    private fun addDevice(device: LearnCode) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
        for (oldDevice in trustedDevices) {
            if (Arrays.equals(oldDevice.key, device.key)) {
                Snackbar.make(
                    recyclerView,
                    R.string.trusted_devices_already_in_list,
                    Snackbar.LENGTH_LONG
                ).show()
                return
            }
        }
        // Copies the list rather than adding to the existing one, which keeps the
        // replace-as-a-whole rule of trustedDevices.
        val newDevices: MutableList<LearnCode> = trustedDevices.toMutableList()
        newDevices.add(device)
        trustedDevices = newDevices
        adapter.data = trustedDevices
        // The size after adding equals the new row's adapter position because of the header row.
        // For example, two devices become three, and the new row is at position 3.
        adapter.notifyItemInserted(trustedDevices.size)
        val preferences = AppSettings.get(context!!).childSettings
        // Saves the whole list, not just the added entry.
        preferences.setTrustedDevices(trustedDevices)
        Snackbar.make(
            recyclerView,
            getString(R.string.trusted_devices_added, device.title),
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * position is an index into trustedDevices, not an adapter position. Both callers already
     * subtract the header row.
     */
    private fun removeDevice(position: Int) {
        val newDevices: MutableList<LearnCode> = ArrayList(trustedDevices)
        // The removed entry is kept so the undo action can re-add it.
        val removed = newDevices.removeAt(position)
        trustedDevices = newDevices
        adapter.data = trustedDevices
        // Offset by one for the header row
        adapter.notifyItemRemoved(position + 1)
        val preferences = AppSettings.get(context!!).childSettings
        preferences.setTrustedDevices(newDevices)
        // Undo goes through addDevice, which appends the entry at the end of the list rather than
        // at its old index, and saves the list again.
        Snackbar.make(
            requireView().findViewById(R.id.recycler),
            getString(R.string.trusted_devices_removed, removed.title),
            Snackbar.LENGTH_LONG
        )
            .setAction(R.string.action_undo) { addDevice(removed) }
            .show()
    }

    private val nfcReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // NFC broadcasts carry the code in the "data" extra, a different key from the scanner
            // result.
            val barcode = intent!!.getStringExtra("data")
            handleBarcode(barcode)
        }
    }

    companion object {
        /**
         * These codes tell the scanner result apart from the camera permission callback.
         */
        private const val REQUEST_SCAN = 2
        private const val REQUEST_CAMERA_PERMISSION = 3
    }
}
