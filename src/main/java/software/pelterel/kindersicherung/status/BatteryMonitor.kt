/*
 * Takes a one-off battery reading from the system battery broadcast.
 */
package software.pelterel.kindersicherung.status

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

object BatteryMonitor {

	fun readBattery(context: Context): Battery? {
		// Registering a null receiver just returns the last sticky battery intent, or null.
		context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.run {
			val level = getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
			val scale = getIntExtra(BatteryManager.EXTRA_SCALE, -1)
			val plugged = getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
			val usb = plugged == BatteryManager.BATTERY_PLUGGED_USB
			val ac = plugged == BatteryManager.BATTERY_PLUGGED_AC

			// Scales the level to a percentage (level 45, scale 50 gives 90); any plug type other
			// than USB or AC counts as not powered.
			if (scale > 0) return Battery(level * 100 / scale, usb || ac)
		}

		return null
	}
}
