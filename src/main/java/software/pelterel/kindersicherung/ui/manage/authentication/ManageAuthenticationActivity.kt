package software.pelterel.kindersicherung.ui.manage.authentication

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.screen.base.BillingActivity
import software.pelterel.kindersicherung.ui.billing.BuyPremiumActivity
import software.pelterel.kindersicherung.ui.manage.authentication.trusteddevices.TrustedDevicesFragment
import software.pelterel.kindersicherung.util.SubscriptionUtil

/**
 * The trusted parents of this child device, with a button that adds one, and below them the sync
 * with them: each view shows its setting and writes it.
 */
class ManageAuthenticationActivity : BillingActivity() {
    private val settings by lazy { AppSettings.get(this).childSettings }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_authentication)
        // Only on a first start: after a recreation the fragment manager restores the fragment
        // itself, and replacing again would make a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_authentication_trusted_device, TrustedDevicesFragment())
                .commit()
        }
        findViewById<EditText>(R.id.device_name).setText(settings.getRemoteName())
        findViewById<EditText>(R.id.interval).setText(settings.getRemoteInterval().toString())
        // Only the sync switch and the manage switch carry a reason; the other switches are stored
        // with no purchase check.
        bindSwitch(R.id.enable_switch, settings.isRemoteEnabled(), BuyPremiumActivity.Reason.RemoteAccess) { settings.setRemoteEnabled(it) }
        bindSwitch(R.id.send_apps, settings.isRemoteAppsEnabled(), null) { settings.setRemoteAppsEnabled(it) }
        bindSwitch(R.id.send_battery, settings.isRemoteBattery(), null) { settings.setRemoteBattery(it) }
        bindSwitch(R.id.send_used_times, settings.isRemoteRemainingTime(), null) { settings.setRemoteRemainingTime(it) }
        bindSwitch(R.id.manage_remote, settings.isRemoteManage(), BuyPremiumActivity.Reason.RemoteControl) { settings.setRemoteManage(it) }
    }

    /**
     * The name and the interval are written when the screen is left; an interval that is no
     * number keeps the stored one.
     */
    override fun onPause() {
        super.onPause()
        // An empty name is stored as it is, with no fallback.
        settings.setRemoteName(findViewById<EditText>(R.id.device_name).text.toString())
        findViewById<EditText>(R.id.interval).text.toString().toIntOrNull()?.let { settings.setRemoteInterval(it) }
    }

    /**
     * The sync needs premium and letting the parents manage needs the remote subscription: without
     * it the switch stays off and the purchase screen opens for that reason.
     */
    private fun bindSwitch(id: Int, checked: Boolean, reason: BuyPremiumActivity.Reason?, store: (Boolean) -> Unit) {
        findViewById<CompoundButton>(id).apply {
            isChecked = checked
            // Turning a switch off is always stored; only turning it on is checked against the
            // purchase.
            setOnCheckedChangeListener { button, isChecked ->
                if (isChecked && reason != null && !isPurchased(reason)) {
                    // Setting it back calls this listener again with false, which reaches
                    // store(false), so the stored value ends off.
                    button.isChecked = false
                    startActivity(BuyPremiumActivity.LAUNCHER.createIntent(this@ManageAuthenticationActivity, reason))
                } else {
                    store(isChecked)
                }
            }
        }
    }

    /**
     * Every reason other than RemoteControl is checked against premium.
     */
    private fun isPurchased(reason: BuyPremiumActivity.Reason) =
        if (reason == BuyPremiumActivity.Reason.RemoteControl) SubscriptionUtil.hasRemote(products, settings)
        else SubscriptionUtil.hasPremium(products, settings)

    /**
     * Replaces any earlier click action of the add button.
     */
    fun setAddAction(action: Runnable) {
        findViewById<View>(R.id.add_fab).setOnClickListener { action.run() }
    }
}
