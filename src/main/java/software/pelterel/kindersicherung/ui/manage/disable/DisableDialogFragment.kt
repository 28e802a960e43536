/*
 * Shows the parent's disable options and their current status. Tapping the header opens the
 * permanent-disable dialog. Tapping the body either starts a temporary disable through
 * DisableTemporarilyChooserDialogFragment or ends one at once. The chooser reports back through
 * onTimeChosen, which applies the end time on the manager and closes this dialog. refreshStatus
 * derives temporarilyDisabled and the texts from the remote clock and manager.disabledUntil, and
 * scheduleRefresh repeats it every REFRESH_DELAY_MILLIS while the dialog exists. When no remote
 * time is known, a ConfirmTimeDialogFragment is shown first, and confirming it closes this dialog.
 */
package software.pelterel.kindersicherung.ui.manage.disable

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.binding.SectionBinding
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeFormatter
import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.dialog.ConfirmTimeDialogFragment
import software.pelterel.kindersicherung.ui.manage.EditDisabledDialogFragment
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerFragment

/**
 * A dialog for disabling the app temporarily or permanently.
 */
class DisableDialogFragment : ManagerFragment(),
        ConfirmTimeDialogFragment.TimeDialogListener,
        DisableTemporarilyChooserDialogFragment.TimeChosenListener {
    lateinit var binding: SectionBinding
    /**
     * Cached result of the last refreshStatus run with a known remote time. It stays false until
     * then and is not updated while the dialog is null or the time is unknown.
     */
    private var temporarilyDisabled = false

    /** Inflates the view. */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = SectionBinding.inflate(inflater, container, false)
        binding.headerLayout.setOnClickListener {
            DisablePermanentlyDialogFragment().show(fragmentManager!!)
        }
        binding.bodyLayout.setOnClickListener {
            if (manager.isEnabled) {
                // Reads the cached flag, so its value can lag the clock by up to one refresh
                // period.
                if (isTemporarilyDisabled) {
                    // Ends the temporary disabling immediately
                    onTimeChosen(0)
                }
                else {
                    // Show chooser
                    val dlg = DisableTemporarilyChooserDialogFragment
                        .newInstance(R.string.disable)
                    // The target fragment is how the chooser reaches this fragment's onTimeChosen;
                    // without it the chosen time goes nowhere.
                    dlg.withTargetFragment(this)
                    dlg.show(fragmentManager!!)
                }
            }
            else {
                // Manager disabled
                EditDisabledDialogFragment.showIfNotShown(this)
            }
        }
        refreshStatus()
        // Each onCreateView starts another refresh loop on the shared main-thread handler, and a
        // loop ends only when it fires and finds dialog null.
        scheduleRefresh()
        return binding.root
    }

    /** Closes the dialog when confirmed. */
    override fun onConfirm() {
        dismissAllowingStateLoss()
    }

    /**
     * Cancelling the time confirmation leaves this dialog open.
     */
    override fun onCancel() {}

    /** Creates the dialog. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Asks for confirmation when no remote time is known
        if (!RemoteTime.getInstance(context).hasTime()) {
            showAuthenticationDialog()
        }
        val ctx = context!!
        val dialog = AppCompatDialog(ctx, theme)
        dialog.setTitle(getString(R.string.disable_title))
        return dialog
    }

    /** Tells whether this device is temporarily disabled. */
    val isTemporarilyDisabled: Boolean
        get() = temporarilyDisabled

    /** Updates the UI status. */
    fun refreshStatus() {
        // Expands the section only in local mode, and this runs on every refresh, even before the
        // dialog exists.
        binding.setExpanded(manager.mode === Manager.Mode.local)

        // Updates UI texts
        if (dialog != null) {
            if (!RemoteTime.getInstance(activity).hasTime()) {
                // Clears when no time known
                binding.subtitleText.setText(null)
                binding.titleText.setText(null)
            }
            else {
                // Shows time status
                val remoteTime = RemoteTime.getInstance(activity)
                val nowTime = remoteTime.currentTime
                val enabledTime = manager.disabledUntil
                // Example: disabledUntil 10,000 and remote now 9,000 give true. Once now reaches
                // 10,000, or when disabledUntil is 0 after ending the disable, the flag turns
                // false on the next refresh.
                temporarilyDisabled = enabledTime > nowTime
                if (temporarilyDisabled) {
                    binding.subtitleText.setText(R.string.disabled_temporarily_subtitle)
                    binding.titleText.text = getString(
                        R.string.disabled_temporarily_text,
                        TimeFormatter.getInstance(activity)
                            .formatDateTimeText(enabledTime, manager.timeZone)
                    )
                }
                else {
                    binding.subtitleText.setText(R.string.disabled_subtitle)
                    binding.titleText.setText(R.string.disabled_text)
                }
            }
        }
    }

    /** Reschedules periodic updating view. */
    fun scheduleRefresh() {
        // Only the delayed task checks dialog, so the first post always happens; each later post
        // is queued from inside the task, giving one tick per period.
        handler.postDelayed({
            if (dialog != null) {
                refreshStatus()
                scheduleRefresh()
            }
        }, REFRESH_DELAY_MILLIS.toLong())
    }

    /** Shows the time confirmation dialog. */
    private fun showAuthenticationDialog() {
        val dlg = ConfirmTimeDialogFragment()
        // Attaching this fragment as target routes the confirmation back to onConfirm and
        // onCancel.
        dlg.attachTarget(this)
        dlg.show(fragmentManager!!)
    }

    /** Applies the chosen end of the temporary disabling. */
    override fun onTimeChosen(time: Long) {
        // A failing setDisabledUntil falls through to the same branch as a disabled manager.
        if (manager.isEnabled && manager.setDisabledUntil(time)) {
            // Time 0 comes from tapping the body during an active disable, so the toast then
            // reports re-enabling; any other time is shown formatted in the manager's time zone.
            lockChild()
            Toast.makeText(
                activity,
                if (time == 0L)
                    getString(R.string.enabled_again_info)
                else
                    getString(
                        R.string.disabled_temporarily_text,
                        TimeFormatter.getInstance(activity)
                            .formatDateTimeText(time, manager.timeZone)
                    ),
                Toast.LENGTH_LONG
            ).show()
            // Closes this dialog only on success; the else branch keeps it open.
            dismissAllowingStateLoss()
        }
        else {
            // Manager disabled
            EditDisabledDialogFragment.showIfNotShown(this)
        }
    }

    /** Shows the dialog. */
    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "DisableDialogFragment")
    }

    companion object {
        /** The handler for scheduling delayed tasks. */
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Refresh period in milliseconds, converted to Long where it is posted.
         */
        const val REFRESH_DELAY_MILLIS = 500
    }
}
