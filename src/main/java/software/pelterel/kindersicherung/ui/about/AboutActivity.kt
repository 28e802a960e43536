/*
 * Fills the about screen with the version name that the package manager reports for this app.
 */
package software.pelterel.kindersicherung.ui.about

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import software.pelterel.kindersicherung.R

/**
 * The app's name and version.
 */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // versionName can be null, and then "-" is shown.
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: "-"
        findViewById<TextView>(R.id.activity_about_version).text = getString(R.string.about_version, version)
    }
}
