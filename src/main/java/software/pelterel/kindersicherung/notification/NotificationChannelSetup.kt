/*
 * Registers the app's two notification channels on Android 8.0 and later: a quiet low-importance
 * status channel with lights, sound, vibration and badge turned off, and a high-importance channel
 * for the notification filter. On older versions nothing happens, since channels do not exist
 * there.
 */
package software.pelterel.kindersicherung.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import software.pelterel.kindersicherung.R

object NotificationChannelSetup {
    fun createChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            val channelStatus = NotificationChannel(
                "status",
                context.getString(R.string.notification_channel_status_name),
                NotificationManager.IMPORTANCE_LOW
            )
            channelStatus.description = context.getString(R.string.notification_channel_status_description)
            channelStatus.enableLights(false)
            channelStatus.setSound(null, null)
            channelStatus.enableVibration(false)
            channelStatus.setShowBadge(false)
            val channelMessages = NotificationChannel(
                "notification filter",
                context.getString(R.string.notification_channel_filter_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            channelMessages.description =
                context.getString(R.string.notification_channel_filter_description)
            // Registering an existing channel id again only updates its name and description;
            // importance and the sound, light and vibration settings keep their first values, so
            // edits to them here do not reach existing installs.
            notificationManager.createNotificationChannels(listOf(channelStatus, channelMessages))
        }
    }
}
