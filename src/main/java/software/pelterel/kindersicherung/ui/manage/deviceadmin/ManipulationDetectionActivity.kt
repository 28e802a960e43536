/*
 * Lets the user turn device-admin manipulation protection on or off and choose whether a reboot
 * counts as manipulation. The screen is redrawn from stored child settings: onCreate and onResume
 * call updateUi, and updateEnabledSince refreshes the "enabled since" line once a second on a
 * shared main-thread handler until onPause. Turning the switch on first checks usage-stats support
 * and then opens the system add-admin screen. That screen's result is not handled here, so the
 * next onResume picks up the new admin state. Whether the caller passed the authenticated extra
 * decides which controls may be changed once protection is on.
 */
package software.pelterel.kindersicherung.ui.manage.deviceadmin

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.prefs.ChildSettings
import software.pelterel.kindersicherung.receiver.DeviceAdminReceiver
import software.pelterel.kindersicherung.screen.base.BillingActivity
import software.pelterel.kindersicherung.service.child.RestrictionScheduler
import software.pelterel.kindersicherung.service.child.foreground.ForegroundAppSource
import software.pelterel.kindersicherung.ui.permission.UsageStatsPermissionActivity
import software.pelterel.kindersicherung.ui.view.Toolbar
import software.pelterel.kindersicherung.ui.view.WebTextView

class ManipulationDetectionActivity : BillingActivity() {

    /**
     * Read once from the launching intent and false when the extra is missing. createIntent is the
     * only shown place that sets it.
     */
    val authenticated by lazy {
        intent.getBooleanExtra(EXTRA_AUTHENTICATED, false)
    }
    /**
     * This default is replaced in onCreate by the system's date format, set to the child's stored
     * time zone.
     */
    private var dateFormat: DateFormat = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM,
        DateFormat.MEDIUM,
        Locale.getDefault()
    )
    val mDevicePolicyManager by lazy {
        getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }
    /**
     * Kept as a single instance so removeCallbacks can cancel the exact runnable that was posted.
     */
    private val updateRunnable = Runnable {
        updateEnabledSince()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_manipulation_detection)
        dateFormat = android.text.format.DateFormat.getDateFormat(this)
        dateFormat.timeZone = AppSettings.get(this).childSettings.getTimeZone()
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.prevention_title)
        findViewById<Button>(R.id.ok).setOnClickListener {
            finish()
        }
        // The listeners are attached after this first sync, so setting the initial switch and
        // checkbox values here does not run them.
        updateUi(isProtectionEnabled(), isRebootConsidered())

        findViewById<SwitchCompat>(R.id.enable_switch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (!isProtectionEnabled()) {
                        // The switch is reset right away and only shows checked once updateUi sees
                        // the admin is really active. Setting it to false re-enters this listener
                        // with false, and there it does nothing because protection is still off.
                        findViewById<SwitchCompat>(R.id.enable_switch).isChecked = false
                        // Without usage-stats support, the permission screen comes first. A
                        // RESULT_OK from it then leads to requestDeviceAdmin through
                        // handleAdminResult.
                        if (ForegroundAppSource.getInstance(this)
                                .isSupported()
                        ) {
                            requestDeviceAdmin()
                        } else {
                            startActivityForResult(
                                Intent(
                                    this,
                                    UsageStatsPermissionActivity::class.java
                                ), REQUEST_CODE_USAGE_STATS
                            )
                        }
                    }
                } else {
                    // Turning the switch off only removes the admin when it is active. When
                    // updateUi unchecks the switch because the admin is already gone, the listener
                    // therefore has nothing to do.
                    if (isProtectionEnabled()) {
                        deactivateAdmin()
                        updateUi(
                            false,
                            isRebootConsidered()
                        )
                    }
                }
            }

        // Stores the choice at once and redraws with it.
        findViewById<CheckBox>(R.id.consider_reboot_a_manipulation)
            .setOnCheckedChangeListener { _, isChecked ->
                AppSettings.get(this).childSettings.rebootManipulation = isChecked
                updateUi(isProtectionEnabled(), isChecked)
            }
    }

    /**
     * Only the usage-stats result is handled here. The device-admin request code goes to super,
     * and its outcome shows on the next onResume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_USAGE_STATS -> handleAdminResult(resultCode)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops the once-a-second refresh so it does not keep running while the screen is not
        // visible.
        mainHandler.removeCallbacks(updateRunnable)
    }

    override fun onResume() {
        super.onResume()

        updateUi(
            isProtectionEnabled(),
            isRebootConsidered()
        )
        updateEnabledSince()
    }

    // refreshes itself once per second until the activity is paused
    protected fun updateEnabledSince() {
        // The line is hidden while no admin is active. A stored timestamp of -1 means no start
        // time, and then the text depends only on whether the child is marked protected.
        if (AppSettings.get(this).childSettings.isAdminActive()) {
            findViewById<TextView>(R.id.enabled_since).visibility = View.VISIBLE
            val enabledSince = AppSettings.get(this).childSettings.getProtectedSince()
            if (enabledSince == -1L) {
                if (AppSettings.get(this).childSettings.isProtected()) {
                    findViewById<TextView>(R.id.enabled_since)
                        .setText(R.string.prevention_enabled_login_required)
                } else {
                    findViewById<TextView>(R.id.enabled_since).setText(R.string.prevention_disabled)
                }
            } else {
                findViewById<TextView>(R.id.enabled_since).text = getString(
                    R.string.prevention_enabled_since,
                    dateFormat.format(Date(enabledSince))
                )
            }
        } else {
            findViewById<TextView>(R.id.enabled_since).visibility = View.GONE
        }

        // Clearing any pending post before posting again keeps at most one refresh queued, even
        // when onResume and the runnable both call this.
        mainHandler.removeCallbacks(updateRunnable)
        mainHandler.postDelayed(updateRunnable, 1000L)
    }

    fun handleAdminResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            requestDeviceAdmin()
        }
    }

    private fun isProtectionEnabled(): Boolean {
        return AppSettings.get(this).childSettings.isAdminActive()
    }

    private fun deactivateAdmin() {
        val admin = ComponentName(this, DeviceAdminReceiver::class.java)
        mDevicePolicyManager.removeActiveAdmin(admin)
    }

    private fun requestDeviceAdmin() {
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
            .putExtra(
                DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                ComponentName(this, DeviceAdminReceiver::class.java)
            )

        // The package that handles the add-admin intent, if one is known, is passed to
        // startRestriction before the system screen opens.
        intent.resolveActivity(packageManager)?.let { RestrictionScheduler.startRestriction(this, it.packageName) }
        // The result of this request is not handled in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_DEVICE_ADMIN_ENABLE)
    }

    private fun isRebootConsidered(): Boolean {
        return AppSettings.get(this).childSettings.rebootManipulation
    }

    private fun updateUi(enabled: Boolean, considerReboot: Boolean) {
        // Writing only on a real change keeps the listener quiet when the value already matches.
        // When it does fire, its isProtectionEnabled checks find nothing to do.
        if (findViewById<SwitchCompat>(R.id.enable_switch).isChecked != enabled) {
            findViewById<SwitchCompat>(R.id.enable_switch).isChecked = enabled
        }
        // Once protection is on, an unauthenticated user cannot turn it off while a valid
        // manipulation setup exists. For example, unauthenticated, enabled and valid gives false
        // || false || false, which locks the switch.
        findViewById<SwitchCompat>(R.id.enable_switch).isEnabled =
            (authenticated
                    || !enabled
                    || !AppSettings.get(this).childSettings.hasValidManipulationSetup())
        findViewById<WebTextView>(R.id.prevention_info).visibility =
            if (enabled) View.VISIBLE else View.GONE
        // update info
        findViewById<WebTextView>(R.id.prevention_info).setText(
            if (AppSettings.get(this).childSettings.hasValidManipulationSetup()) {
                R.string.prevention_info
            } else {
                R.string.prevention_info_no_password
            }
        )

        findViewById<TextView>(R.id.enable_instruction).visibility =
            if (enabled) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.text).visibility = if (enabled) View.GONE else View.VISIBLE

        if (findViewById<CheckBox>(R.id.consider_reboot_a_manipulation)
                .isChecked != considerReboot
        ) {
            findViewById<CheckBox>(R.id.consider_reboot_a_manipulation).isChecked =
                considerReboot
        }
        // The reboot option can only be changed by an authenticated user while protection is on.
        findViewById<CheckBox>(R.id.consider_reboot_a_manipulation).isEnabled =
            authenticated && enabled

        // The restriction status line shows only when protection is on with a valid setup, and
        // either the app is device owner or ChildSettings.nougatOrLater is true. It is green for
        // device owner and orange otherwise.
        val showPermission =
            AppSettings.get(this).childSettings.hasValidManipulationSetup() && enabled
        val deviceOwner = AppSettings.get(this).childSettings.isDeviceOwner()
        if (showPermission && (deviceOwner || ChildSettings.nougatOrLater)) {
            findViewById<TextView>(R.id.device_owner_permission).visibility = View.VISIBLE
            if (deviceOwner) {
                findViewById<TextView>(R.id.device_owner_permission).setText(R.string.restrictions_enabled)
                findViewById<TextView>(R.id.device_owner_permission)
                    .setTextColor(resources.getColor(R.color.success_green))
            } else {
                findViewById<TextView>(R.id.device_owner_permission).setText(R.string.restrictions_not_available)
                findViewById<TextView>(R.id.device_owner_permission)
                    .setTextColor(resources.getColor(R.color.warning_orange))
            }
        } else {
            findViewById<TextView>(R.id.device_owner_permission).visibility = View.GONE
        }
    }

    companion object {

        private const val EXTRA_AUTHENTICATED = "authenticated"
        private const val REQUEST_CODE_DEVICE_ADMIN_ENABLE = 1
        private const val REQUEST_CODE_USAGE_STATS = 2

        /**
         * Builds the launch intent and sets the flag that decides whether the user can turn off an
         * active protection.
         */
        fun createIntent(context: Context, authenticated: Boolean): Intent {
            return Intent(context, ManipulationDetectionActivity::class.java)
                .putExtra(EXTRA_AUTHENTICATED, authenticated)
        }

        /**
         * Lives in the companion, so every instance shares this one main-looper handler. Each
         * instance cancels only its own updateRunnable.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
