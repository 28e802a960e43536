package software.pelterel.kindersicherung.ui.manage.authentication

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.manage.authentication.trusteddevices.TrustedDevicesFragment

/**
 * The trusted parents of this child device, with a button that adds one.
 */
class ManageAuthenticationActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_authentication)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_authentication_trusted_device, TrustedDevicesFragment())
                .commit()
        }
    }

    fun setAddAction(action: Runnable) {
        findViewById<View>(R.id.add_fab).setOnClickListener { action.run() }
    }
}
