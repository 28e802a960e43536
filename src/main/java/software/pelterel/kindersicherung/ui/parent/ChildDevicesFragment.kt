/*
 * Shows the parent's list of linked child devices, or an idle notice when this device is not
 * marked as linked. Once the view exists, onViewCreated attaches the long-lived adapter to the
 * RecyclerView, picks the flipper page from the stored isLinked flag and starts observers. Those
 * observers drive the device list, the empty label, the un-hide button and the no-connection
 * banner. Taps open ManageActivity for a device, long presses hide it, and the un-hide button
 * restores all hidden devices; both writes go to the database on a background thread. The realtime
 * connection is acquired in onResume and released in onPause.
 */
package software.pelterel.kindersicherung.ui.parent

import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.device.ChildDeviceRepository
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.service.parent.sync.ParentSyncIntentService
import software.pelterel.kindersicherung.service.websocket.RealtimeConnection
import software.pelterel.kindersicherung.ui.manage.ManageActivity

class ChildDevicesFragment : Fragment(), DeviceListAdapter.OnDeviceClickListener {

    /**
     * Created with the fragment rather than its view, so the same adapter and its items are
     * attached again to each new RecyclerView in onViewCreated.
     */
    val adapter = DeviceListAdapter()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_child_devices, container, false)
    }

    /**
     * Hides the device in the database off the main thread, after which the list observer drops it
     * and the hidden count observer shows the un-hide button. Returning true marks the long press
     * as consumed.
     */
    override fun onDeviceLongClick(deviceId: String): Boolean {
        val database = AppDatabaseHolder.getDatabase(context!!)
        AsyncTask.execute { database.childDeviceDao().hideDevice(deviceId) }
        return true
    }

    override fun onDeviceClick(deviceId: String) {
        startActivity(ManageActivity.createIntent(deviceId, context = context!!))
    }


    /**
     * isLinked is set before updateFlipperState, so the flipper reads true and switches to page 1;
     * the socket is opened and the parent sync service started alongside.
     */
    protected fun enableProtection() {
        AppSettings.getInstance(context!!).configuration.isLinked = true
        RealtimeConnection.getInstance(context!!).openSocket()
        updateFlipperState()
        ParentSyncIntentService.start(context!!)
    }

    /**
     * Both observers are tied to the view's lifecycle, so updates stop when the fragment is
     * stopped and the observers go away with its view.
     */
    fun observeDevices() {
        // viewLifecycleOwner is only available once the view exists, so this must be called from
        // onViewCreated or later. A null list is ignored and leaves the previous items on screen.
        ChildDeviceRepository.observeDevices(context!!, false).observe(viewLifecycleOwner, Observer { list ->
            if (list != null) {
                adapter.setItems(list.deviceList)
                // An empty list shows the empty label, and any other size hides it.
                requireView().findViewById<TextView>(R.id.empty).visibility = if (list.deviceList.isEmpty()) View.VISIBLE else View.GONE

            }
        })

        AppDatabaseHolder.getDatabase(context!!).childDeviceDao().countHiddenDevices().observe(viewLifecycleOwner, Observer { count ->
            val paused = count != null && count != 0

            // A null or zero count hides the button; a count of 2, for example, shows it.
            requireView().findViewById<Button>(R.id.fragment_child_devices_un_hide).visibility = if (paused) View.VISIBLE else View.GONE

        })

    }

    fun unhideAllDevices() {
        val database = AppDatabaseHolder.getDatabase(context!!)
        // After the background update the hidden count becomes zero, and the observer hides the
        // un-hide button again.
        AsyncTask.execute { database.childDeviceDao().unhideAllDevices() }
    }

    fun updateFlipperState() {
        val enabled = AppSettings.getInstance(context!!).configuration.isLinked
        // Shows page 0 while not linked and page 1 once linked.
        requireView().findViewById<ViewFlipper>(R.id.fragment_child_devices_flipper).displayedChild = if (enabled) 1 else 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The notice string is parsed as HTML, and LinkMovementMethod makes the links in it
        // tappable.
        requireView().findViewById<TextView>(R.id.fragment_child_devices_notice).text = Html.fromHtml(getString(R.string.notice_idle))
        requireView().findViewById<TextView>(R.id.fragment_child_devices_notice).movementMethod = LinkMovementMethod.getInstance()

        // The banner is visible whenever the connection status is false.
        RealtimeConnection.getInstance(context!!).connectionStatus.observe(viewLifecycleOwner, Observer { connected -> requireView().findViewById<TextView>(R.id.no_connection_banner).visibility = if (connected) View.GONE else View.VISIBLE })


        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Set again on each view creation so clicks reach this fragment's handlers.
        adapter.setListener(this)

        updateFlipperState()
        observeDevices()


        requireView().findViewById<CardView>(R.id.fragment_child_devices_button_enable).setOnClickListener { enableProtection() }
        requireView().findViewById<Button>(R.id.fragment_child_devices_un_hide).setOnClickListener { unhideAllDevices() }

    }

    /**
     * The realtime connection is held while the list is on screen.
     */
    override fun onResume() {
        super.onResume()
        // Each acquire here is paired with the release in onPause, so the two calls stay balanced
        // across every resume and pause cycle.
        RealtimeConnection.getInstance(context!!).acquire()
    }

    override fun onPause() {
        super.onPause()
        RealtimeConnection.getInstance(context!!).release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
