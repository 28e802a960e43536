package software.pelterel.kindersicherung.ui.manage.authentication

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings

/**
 * Whether notifications of limited apps are replaced, and the way to the notification access that
 * this needs.
 */
class FilterNotificationsSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_notifications)
        val settings = AppSettings.get(this).childSettings

        // The box gets the stored value before its listener is attached, so showing that value
        // writes nothing back.
        findViewById<CheckBox>(R.id.checkbox).apply {
            isChecked = settings.filterNotifications
            setOnCheckedChangeListener { _, checked -> settings.filterNotifications = checked }
        }
        findViewById<Button>(R.id.enable).setOnClickListener {
            // The checkbox alone grants nothing; the replacing needs the notification access given
            // on this system screen.
            startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }
    }
}
