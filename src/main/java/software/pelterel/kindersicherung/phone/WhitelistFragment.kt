/*
 * Shows the whitelisted contacts in a dialog with two modes: before authentication a tap on a row
 * tries to place a call, and after it rows can be swiped or long-pressed away and the settings
 * button opens a contact picker. The mode lives in the isAuthenticated LiveData, which is seeded
 * from the arguments or the saved state and observed to relabel that button. The list flows from
 * the DAO's observeAll LiveData through EntriesObserver into WhitelistAdapter. Inserts and deletes
 * run on AsyncTask's executor and reach the list only through that observed query, and results
 * from authentication and the picker come back through onActivityResult.
 */
package software.pelterel.kindersicherung.phone

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.model.store.room.AppDatabase
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.service.child.RestrictionScheduler
import software.pelterel.kindersicherung.ui.authentication.AuthenticationActivity
import software.pelterel.kindersicherung.ui.authentication.AuthenticationReasonData

class WhitelistFragment : DialogFragment() {

    companion object Factory {
        private const val EXTRA_AUTHENTICATED = "authenticated"

        private const val REQUEST_CONFIRM_DIAL = 0
        private const val REQUEST_AUTHENTICATE_CONTACT = 3
        private const val REQUEST_PICK_CONTACT = 4

        /**
         * The flag goes into the arguments bundle so it is still there when the system recreates
         * the fragment; onCreate reads it only when there is no saved state.
         */
        fun newInstance(isAuthenticated: Boolean): WhitelistFragment {
            return WhitelistFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_AUTHENTICATED, isAuthenticated)
                }
            }
        }
    }

    /**
     * Created on first use, which here is in onViewCreated; context!! means it must not be touched
     * before the fragment is attached.
     */
    val database: AppDatabase by lazy { AppDatabaseHolder.getDatabase(context!!) }
    val isAuthenticated = MutableLiveData<Boolean>()

    init {
        // Starting at false keeps the value non-null, which the !! in onSaveInstanceState relies
        // on.
        isAuthenticated.value = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AppCompatDialog {
        return AppCompatDialog(activity, theme).apply {
            setTitle(getString(R.string.whitelist_title))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the arguments, so a fragment created with false that later
        // authenticates is restored as true after recreation.
        if (savedInstanceState != null) {
            isAuthenticated.value = savedInstanceState.getBoolean(EXTRA_AUTHENTICATED)
        } else {
            if (arguments!!.getBoolean(EXTRA_AUTHENTICATED, false))
                isAuthenticated.value = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_AUTHENTICATED, isAuthenticated.value!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.alert_dialog_entry_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup view
        isAuthenticated.observe(this, Observer<Boolean> {
            // Any value other than true, null included, shows the edit-contacts label; once
            // authenticated the same button shows the settings label.
            requireView().findViewById<Button>(R.id.settings).setText(
                if (it == true) R.string.whitelist_settings
                else R.string.whitelist_edit_contacts
            )
        })
        val adapter = WhitelistAdapter()
        val recycler: RecyclerView = requireView().findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        // The adapter's click lambdas read the listener at click time, so assigning it after the
        // adapter is attached still takes effect.
        adapter.listener = object : WhitelistAdapter.OnEntryActionListener {
            override fun onEntryLongClick(id: Int): Boolean {
                return deleteEntry(id)
            }

            // In call mode without CALL_PHONE granted, a tap only requests the permission and
            // places no call.
            override fun onEntryClick(phoneNumber: String) {
                // Calls are only placed outside of edit mode
                if (isAuthenticated.value == true) return

                // Check that call permission has been granted
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Any exception from normalizing the number, starting the restriction,
                    // starting the call or dismissing ends in the failure snackbar instead of a
                    // crash.
                    try {
                        // The package of the app that would handle the call intent is passed to
                        // RestrictionScheduler before the call starts; if nothing resolves, no
                        // restriction is started but startActivity is still tried.
                        val intent = Intent(
                            Intent.ACTION_CALL,
                            Uri.parse("tel:${PhoneNumbers.normalizeNumber(phoneNumber)}")
                        )
                        (intent.resolveActivity(context!!.packageManager))?.let { resolved ->
                            // Start restriction of activity
                            RestrictionScheduler.startRestriction(context!!, resolved.packageName)
                        }

                        // Initiate call
                        startActivity(intent)

                        // Close dialog
                        dismissAllowingStateLoss()
                    } catch (e: Exception) {
                        Snackbar.make(
                            requireView().findViewById<RecyclerView>(R.id.recycler),
                            R.string.whitelist_call_failed,
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }

                } else
                    requestPermissions(
                        arrayOf(Manifest.permission.CALL_PHONE),
                        REQUEST_CONFIRM_DIAL
                    )
            }
        }
        // Drag flags are 0 and onMove refuses every move, so rows can only be swiped left or
        // right.
        ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter position indexes straight into adapter.items, e.g. swiping the third
                // row deletes the id of items[2]; the list changes only when the observed query
                // emits after the delete.
                deleteEntry(adapter.items!![viewHolder.adapterPosition].id)
            }

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Returning 0 turns swiping off outside edit mode, so a row cannot be swiped away
                // while deleteEntry would refuse it.
                return if (isAuthenticated.value == true) super.getSwipeDirs(recyclerView, viewHolder) else 0
            }
        }).attachToRecyclerView(recycler)

        // Subscribe to data changes
        database.allowedContactDao().observeAll()
            .observe(this, EntriesObserver(adapter))

        // Open auth or contact picker
        requireView().findViewById<Button>(R.id.settings).setOnClickListener {
            pickContact()
        }

        // Close dialog
        requireView().findViewById<Button>(R.id.close).setOnClickListener {
            dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the two request codes started by pickContact are handled here; any other code goes
        // to the superclass.
        when (requestCode) {
            REQUEST_PICK_CONTACT -> handleContactResult(resultCode, data)

            REQUEST_AUTHENTICATE_CONTACT -> onAuthenticationResult(resultCode)

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Authentication and picking take two taps: the first launches AuthenticationActivity, and
     * only after it returns RESULT_OK and sets isAuthenticated does a later tap open the picker.
     */
    fun pickContact() {
        if (isAuthenticated.value == true) {
            // Setting the phone content type makes the picker return a URI to a phone number row
            // rather than to a whole contact, which is what handleContactResult reads.
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)

            (intent.resolveActivity(context!!.packageManager))?.let { resolved ->
                // Start restriction of activity
                RestrictionScheduler.startRestriction(context!!, resolved.packageName)
            }

            startActivityForResult(intent, REQUEST_PICK_CONTACT)
        } else {
            startActivityForResult(
                AuthenticationActivity.createIntent(
                    AuthenticationReasonData(AuthenticationReasonData.Reason.EditContactWhitelist),
                    context!!
                ), REQUEST_AUTHENTICATE_CONTACT
            )
        }
    }

    fun onAuthenticationResult(resultCode: Int) {
        // Canceled or failed authentication leaves edit mode off and the button label unchanged.
        if (resultCode != Activity.RESULT_OK)
            return

        isAuthenticated.value = true
    }

    fun showAllowedContacts(fragmentManager: FragmentManager) {
        show(fragmentManager, "ViewAllowedContactsDialog")
    }

    /**
     * Returns whether the gesture was consumed: false outside edit mode, so a long press falls
     * through, and true once the delete has been queued.
     */
    private fun deleteEntry(id: Int): Boolean {
        if (isAuthenticated.value != true)
            return false

        AsyncTask.execute(
            DeleteEntryRunnable(
                database,
                id
            )
        )
        // The snackbar appears as soon as the delete is queued, before the background delete has
        // finished.
        Snackbar.make(
            requireView().findViewById<RecyclerView>(R.id.recycler),
            R.string.whitelist_entry_removed,
            Snackbar.LENGTH_SHORT
        ).show()
        return true
    }

    fun handleContactResult(resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK)
            return

        val contentUri = intent!!.data!!
        context!!.contentResolver.query(contentUri, null, null, null, null)
            ?.use { cursor ->
                // Add first entry
                if (cursor.moveToFirst()) {
                    // Columns are looked up by name on the first returned row, and the insert is
                    // queued off the main thread; the new entry reaches the list through
                    // observeAll.
                    val phoneNumber =
                        cursor.getString(cursor.getColumnIndex("data1"))
                    val name =
                        cursor.getString(cursor.getColumnIndex("display_name"))

                    AsyncTask.execute(
                        InsertEntryRunnable(
                            database,
                            name,
                            phoneNumber
                        )
                    )
                }
            }
    }
}
