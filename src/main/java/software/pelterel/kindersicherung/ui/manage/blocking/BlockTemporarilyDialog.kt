/*
 * Shows the categories as a checklist of their blocked flags and lets one positive button either
 * start a timed block, end a running one, or apply changed flags. onCreateDialog copies names and
 * flags into parallel arrays, and a snapshot of the flags lets getButtonAction compare edits
 * against the starting state. The button's action, label and enabled state are recomputed on each
 * toggle, on picker callbacks and every 500 ms. Chosen end times arrive in onTimeChosen, and the
 * confirm picker reports back through onConfirm and onCancel.
 */
package software.pelterel.kindersicherung.ui.manage.blocking

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeFormatter
import software.pelterel.kindersicherung.dialog.ConfirmTimeDialogFragment
import software.pelterel.kindersicherung.ui.manage.disable.DisableTemporarilyChooserDialogFragment
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerFragment

class BlockTemporarilyDialog : ManagerFragment(), ConfirmTimeDialogFragment.TimeDialogListener,
    DisableTemporarilyChooserDialogFragment.TimeChosenListener {
    /**
     * Positive button, captured in the show listener; until then it is null and updateButton does
     * nothing.
     */
    var button: Button? = null
    /**
     * itemNames, currentStates and initialStates always have the same length and index order.
     */
    private lateinit var itemNames: Array<String>
    private lateinit var currentStates: BooleanArray
    private lateinit var initialStates: BooleanArray

    enum class ButtonAction {
        enabled,
        disable,
        apply
    }

    /**
     * No remaining block time wins over edits: with no block running, the action is enabled even
     * after toggles. With a block running, unchanged flags give disable and any difference gives
     * apply.
     */
    private fun getButtonAction(): ButtonAction {
        return when {
            !hasRemainingTime() -> ButtonAction.enabled
            initialStates.contentEquals(currentStates) -> ButtonAction.disable
            else -> ButtonAction.apply
        }
    }

    /**
     * Re-evaluated on every read, so the label follows the current action.
     */
    private val buttonText: String
        get() = with(getButtonAction()) {
            when (this) {
                ButtonAction.disable -> getString(R.string.block_temporarily_stop)
                ButtonAction.apply -> getString(R.string.button_apply)
                ButtonAction.enabled -> getString(R.string.settings_temporarily_enabled_titlestring)
            }
        }

    /**
     * Returns false for an empty list.
     */
    private fun hasSelection(): Boolean {
        for (i in itemNames.indices) {
            when {
                currentStates[i] -> return true
            }
        }
        return false
    }

    /**
     * A nonzero block end counts as remaining when no remote time is known yet, or while it lies
     * after the remote current time; zero always means none.
     */
    private fun hasRemainingTime(): Boolean {
        val remoteTime = RemoteTime.getInstance(activity)
        val blockedUntil = manager.blockedUntil

        if (blockedUntil != 0L) {
            when {
                !remoteTime.hasTime() -> return true
                blockedUntil > remoteTime.currentTime -> return true
            }
        }
        return false
    }

    /**
     * Ending a running block is always allowed; the other two actions need at least one checked
     * category.
     */
    private fun canApply(): Boolean {
        return getButtonAction() == ButtonAction.disable || hasSelection()
    }

    /**
     * Writes only entries that differ from the snapshot, so untouched categories cause no manager
     * calls.
     */
    private fun saveChanges() {
        for (i in itemNames.indices) {
            if (currentStates[i] != initialStates[i])
                manager.setBlocked(itemNames[i], currentStates[i])
        }
    }

    /**
     * The picker reports back through onConfirm or onCancel on this fragment.
     */
    private fun showPicker() {
        ConfirmTimeDialogFragment().apply {
            attachTarget(this@BlockTemporarilyDialog)
            show(this@BlockTemporarilyDialog.fragmentManager!!)
        }
    }

    override fun onConfirm() {
        this.dismiss()
    }

    override fun onCancel() {
        updateButton()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Without a known remote time the picker opens before the list is built.
        if (!RemoteTime.getInstance(activity).hasTime())
            showPicker()

        // If no categories are loaded the list is empty; getCategory must resolve every listed
        // name or the non-null assertion throws.
        manager.categories.value?.let {
            itemNames = it.categoryNames.toTypedArray()
            currentStates = BooleanArray(itemNames.size)
            for (i in itemNames.indices) {
                currentStates[i] = it.getCategory(itemNames[i])!!.blocked
            }
        } ?: run {
            itemNames = emptyArray()
            currentStates = BooleanArray(0)
        }

        // A copy, because the checklist writes into currentStates; sharing the array would make
        // contentEquals always true.
        initialStates = currentStates.clone()

        val buttonText = buttonText

        // A null positive listener is replaced in the show listener, so clicks do not auto-dismiss
        // and the enabled path can keep the dialog open.
        return AlertDialog.Builder(requireContext(), theme)
            .setTitle(R.string.settings_temporarily_block_dialogtitle)
            .setPositiveButton(buttonText, null)
            .setNegativeButton(R.string.button_cancel, null)
            .setMultiChoiceItems(itemNames, currentStates) { _, which, isChecked ->
                currentStates[which] = isChecked
                updateButton()
            }
            .create().apply {
                // The button exists only once the dialog is shown.
                setOnShowListener {

                    button = getButton(DialogInterface.BUTTON_POSITIVE)

                    button!!.setOnClickListener {
                        when (getButtonAction()) {
                            ButtonAction.disable -> {
                                Toast.makeText(activity, R.string.settings_temporarily_disabled_titlestring_executing_message, Toast.LENGTH_SHORT).show()
                                // Zero means no block, so hasRemainingTime turns false.
                                manager.setBlockedUntil(0)
                                lockChild()
                                this@BlockTemporarilyDialog.dismiss()
                            }
                            ButtonAction.enabled -> {
                                // This dialog stays open; the chosen time comes back in
                                // onTimeChosen.
                                DisableTemporarilyChooserDialogFragment.newInstance(R.string.block_temporarily_dialog_show_true_message).apply {
                                    withTargetFragment(this@BlockTemporarilyDialog)
                                    show(this@BlockTemporarilyDialog.fragmentManager!!)
                                }
                            }
                            ButtonAction.apply -> {
                                saveChanges()
                                lockChild()
                                this@BlockTemporarilyDialog.dismiss()
                            }
                        }

                    }
                    // Starts the periodic refresh when the dialog is shown.
                    scheduleRefresh()
                    updateButton()
                }
            }
        }

    /**
     * Disabled while the manager is inactive or nothing can be applied.
     */
    fun updateButton() {
        button?.also { button ->
            button.isEnabled = manager.isActive && canApply()
            button.text = buttonText
        }
    }

    // Refreshes the button every 500 ms for as long as the dialog exists.
    fun scheduleRefresh() {
        mainHandler.postDelayed({
            // Once the dialog is gone the chain stops, because no new post is made.
            when (dialog) {
                null -> Unit
                else -> {
                    updateButton()
                    scheduleRefresh()
                }
            }
        }, 500)
    }

    /**
     * A zero time dismisses without saving; any other time saves the flag edits, sets it as the
     * block end, shows it in the manager's time zone and dismisses.
     */
    override fun onTimeChosen(time: Long) {
        if (time != 0L) {
            // Warns when the protection is still disabled beyond the remote current time.
            if (RemoteTime.getInstance(activity).hasTime() && manager.disabledUntil > RemoteTime.getInstance(activity).currentTime) {
                BlockTemporarilyWarningDialog().showIn(fragmentManager!!)
            }

            // Flag changes are written before the new end time is stored.
            saveChanges()
            manager.setBlockedUntil(time)

            val toastMessage: String = getString(R.string.block_temporarily_dialog_will_show_message,
                TimeFormatter.getInstance(activity).formatDateTimeText(time, manager.timeZone))

            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show()
            lockChild()
        }

        dismiss()
    }

    fun showIn(fragmentManager: FragmentManager) {
        show(fragmentManager, "BlockTemporarilyDialogFragment")
    }

    companion object {
        /**
         * One main-thread handler shared by all instances for the refresh loop.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
