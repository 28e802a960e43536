/*
 * Shows a dialog that asks whether the clock is correct. The time is shown live in the child's
 * time zone, and the outcome is reported once to a target fragment through TimeDialogListener.
 * While the fragment is resumed, it listens for the remote-time success broadcast. If remote time
 * is already known or arrives later, the fragment calls onCancel on the target and dismisses
 * itself. Buttons, dismissal and remote time all go through notifyPositive or notifyNegative,
 * which share the actionHandled flag, so only the first of these reaches the target. Callers set
 * the target with attachTarget before calling show.
 */
package software.pelterel.kindersicherung.dialog

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.prefs.AppSettings
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConfirmTimeDialogFragment : DialogFragment() {

    private val dateFormat: DateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
    /**
     * Set by the first notify call. Any later call, such as the one onDismiss makes after a button
     * click, then does nothing.
     */
    private var actionHandled = false

    companion object {
        /**
         * Shared by all instances, so every refresh callback runs on the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    private fun notifyPositive() {
        if (!actionHandled) {
            val target = targetFragment
            if (target != null && target is TimeDialogListener) {
                target.onConfirm()
            }
            actionHandled = true
        }
    }

    private fun notifyNegative() {
        if (!actionHandled) {
            val target = targetFragment
            if (target is TimeDialogListener) {
                target.onCancel()
            }
            actionHandled = true
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The shown time uses the child's time zone, not the device default.
        dateFormat.timeZone = AppSettings.get(context!!).childSettings.getTimeZone()
        // The first tick runs after 500 ms. If the dialog is null at any tick, no further tick is
        // posted and the refresh chain ends.
        scheduleRefresh()

        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.confirm_is_time_correct_title)
        builder.setMessage(formatCurrentTime())
        // OK: the time shown is right, so the local clock is trusted and the target goes on
        // (onCancel, as when the remote time arrives); Cancel: the target stops (onConfirm).
        builder.setPositiveButton(R.string.common_dialog_button_ok, { _, _ ->
            RemoteTime.getInstance(context).useLocalTime()
            notifyNegative()
        })
        builder.setNegativeButton(R.string.common_dialog_button_cancel, { _, _ -> notifyPositive() })
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // A non-cancelable dialog reports nothing when dismissed. A cancelable one treats back or
        // an outside touch as onConfirm, unless a button or refreshTime has already reported.
        if (isCancelable) {
            notifyPositive()
        }
    }

    fun refreshTime() {
        // Reporting before dismiss matters: dismiss leads to onDismiss, whose notifyPositive is
        // then blocked by actionHandled, so the target gets onCancel only.
        notifyNegative()
        dismiss()
    }

    private fun formatCurrentTime(): String {
        return dateFormat.format(Date())
    }

    fun scheduleRefresh() {
        // updates the shown time every 500 ms for as long as the dialog exists
        mainHandler.postDelayed({
            val currentDialog = dialog as AlertDialog?
            if (currentDialog != null) {
                currentDialog.setMessage(formatCurrentTime())
                scheduleRefresh()
            }
        }, 500)
    }

    fun show(fragmentManager: FragmentManager) {
        // The fixed tag stops a second dialog from being shown while one with this tag is already
        // added.
        if (fragmentManager.findFragmentByTag("ConfirmTimeDialogFragment") == null) {
            show(fragmentManager, "ConfirmTimeDialogFragment")
        }
    }

    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshTime()
        }
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(timeReceiver)
    }

    override fun onResume() {
        super.onResume()
        // If remote time is already known, the dialog closes at once. Otherwise a sync is started,
        // and timeReceiver closes the dialog when the success broadcast arrives.
        if (RemoteTime.getInstance(activity).hasTime()) {
            refreshTime()
        } else {
            RemoteTime.getInstance(activity).syncAsyncIfNeeded()
        }
        // Paired with the unregister in onPause, so the broadcast is only handled while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(timeReceiver, IntentFilter("util.time.remote.success"))
    }

    interface TimeDialogListener {
        fun onConfirm()

        fun onCancel()
    }

    fun attachTarget(fragment: Fragment): ConfirmTimeDialogFragment {
        // Returns this so that creating, targeting and showing can be chained in one expression.
        setTargetFragment(fragment, 0)
        return this
    }
}
