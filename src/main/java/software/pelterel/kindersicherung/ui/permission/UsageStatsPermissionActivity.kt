/*
 * Asks the user to grant usage access and finishes with RESULT_OK as soon as ForegroundAppSource
 * reports that it is supported. The button calls loadProducts, which opens the system usage access
 * settings. When the user comes back, onResume repeats the check, so the screen closes without
 * further input once support is present and otherwise stays open.
 */
package software.pelterel.kindersicherung.ui.permission

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.screen.base.BillingActivity
import software.pelterel.kindersicherung.service.child.RestrictionScheduler
import software.pelterel.kindersicherung.service.child.foreground.ForegroundAppSource
import software.pelterel.kindersicherung.ui.view.Toolbar

class UsageStatsPermissionActivity : BillingActivity() {

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun finishIfPermitted() {
        // This runs on every resume, including the first one right after onCreate, so a caller
        // that opens this screen when support already exists gets RESULT_OK at once.
        if (ForegroundAppSource.getInstance(this).isSupported())
            finishWithResult()
    }

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        setContentView(R.layout.activity_foreground_app_permission)
        findViewById<Toolbar>(R.id.toolbar)
                .setTitle(R.string.activity_foreground_app_permission_title)
        findViewById<Button>(R.id.activity_foreground_app_permission_btn).setOnClickListener { loadProducts() }
    }

    override fun onResume() {
        super.onResume()
        finishIfPermitted()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun loadProducts() {
        val setting = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        // The package of the settings app that handles the intent, if one is known, goes to
        // startRestriction before that screen opens.
        setting.resolveActivity(packageManager)?.let { RestrictionScheduler.startRestriction(this, it.packageName) }
        startActivity(setting)
    }

}
