/*
 * Describes a child device's state as a JSON status object: createStatus gathers it from the child
 * settings and adds the optional battery, apps and categories parts, writeTo serialises it, and
 * read parses it back. Nullable fields are written only when non-null and stay null after reading
 * when absent, and unknown keys are skipped.
 */
package software.pelterel.kindersicherung.status

import android.content.Context
import android.util.JsonReader
import android.util.JsonWriter
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.exemptions.AppManager
import software.pelterel.kindersicherung.exemptions.ChildProfile
import software.pelterel.kindersicherung.serialization.TimeZoneSerializer
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.prefs.ChildSettings
import java.util.TimeZone

data class ChildDeviceStatus(
	val protectedSince: Long,
	val interval: Int,
	val name: String,
	val battery: Battery?,
	val disabledUntil: Long,
	val blockedUntil: Long?,
	val timezone: TimeZone?,
	val changesKey: String?,
	val apps: ChildProfile?,
	val categories: AppBlockList?,
	val version: Int?,
	val manipulationPreventionUnsafe: Boolean?
) {
	/**
	 * True only for a non-null key of nonzero length; a zero-length key counts the same as no key.
	 */
	val hasChangesKey = !changesKey.isNullOrEmpty()
	/**
	 * Lets callers compare against a plain Long, treating a missing block time as 0.
	 */
	val blockedUntilOrZero: Long = blockedUntil ?: 0L

	fun writeTo(writer: JsonWriter) {
		writer.beginObject()

		writer.name("protected_since").value(protectedSince)
		writer.name("interval").value(interval)
		name.let { writer.name("name").value(it) }
		// Inside run the Battery is the receiver, so the unqualified writeTo below is
		// Battery.writeTo, which writes a nested object under the battery key.
		battery?.run {
			writer.name("battery")
			writeTo(writer)
		}
		writer.name("disabled_until").value(disabledUntil)
		blockedUntil?.let { writer.name("blocked_until").value(it) }
		timezone?.let { writer.name("time_zone").value(TimeZoneSerializer.toId(it)) }
		changesKey?.let { writer.name("changes_key").value(it) }
		apps?.let {
			writer.name("apps")
			it.writeTo(writer)
		}
		categories?.let {
			writer.name("categories")
			it.writeTo(writer)
		}
		version?.let { writer.name("version").value(it) }
		// The flag goes under the short key mpu, which read maps back to
		// manipulationPreventionUnsafe.
		manipulationPreventionUnsafe?.let { writer.name("mpu").value(it) }

		writer.endObject()
	}

	companion object {

		/**
		 * Mirrors writeTo: the four fields written unconditionally must be present or the !! below
		 * throws NullPointerException, while the others stay null when their key is missing.
		 */
		fun read(reader: JsonReader): ChildDeviceStatus {
			var protectedSince: Long? = null
			var interval: Int? = null
			var name: String? = null
			var battery: Battery? = null
			var disabledUntil: Long? = null
			var blockedUntil: Long? = null
			var timezone: TimeZone? = null
			var changesKey: String? = null
			var apps: ChildProfile? = null
			var categories: AppBlockList? = null
			var version: Int? = null
			var mpu: Boolean? = null

			reader.beginObject()
			while (reader.hasNext()) {
				when (reader.nextName()) {
					"protected_since" -> protectedSince = reader.nextLong()
					"interval" -> interval = reader.nextInt()
					"name" -> name = reader.nextString()
					"battery" -> battery = Battery.read(reader)
					"disabled_until" -> disabledUntil = reader.nextLong()
					"blocked_until" -> blockedUntil = reader.nextLong()
					"time_zone" -> timezone = TimeZoneSerializer.fromId(reader.nextString())
					"changes_key" -> changesKey = reader.nextString()
					"apps" -> apps = ChildProfile.read(reader)
					"categories" -> categories = AppBlockList.read(reader)
					"version" -> version = reader.nextInt()
					"mpu" -> mpu = reader.nextBoolean()
					else -> reader.skipValue()
				}
			}
			reader.endObject()

			return ChildDeviceStatus(
				protectedSince!!, interval!!, name!!, battery, disabledUntil!!,
				blockedUntil, timezone, changesKey, apps, categories, version, mpu
			)
		}

		/**
		 * Builds the status from current settings; includeChangesKey decides whether the
		 * configuration key is sent.
		 */
		fun createStatus(context: Context, includeChangesKey: Boolean): ChildDeviceStatus {
			val settings = AppSettings.get(context).childSettings

			// The status starts with the optional parts empty, and copy fills them in below
			// because the fields are read-only; manipulationPreventionUnsafe is true only when
			// prevention is installed and supported but its setup is not valid.
			var status = ChildDeviceStatus(
				protectedSince = settings.getProtectedSince(),
				interval = settings.getRemoteInterval(),
				name = settings.getRemoteName(),
				battery = null,
				disabledUntil = settings.disabledUntil,
				blockedUntil = settings.blockedUntil,
				timezone = settings.getTimeZone(),
				changesKey = null,
				apps = null,
				categories = null,
				version = 116,
				manipulationPreventionUnsafe = settings.isManipulationPreventionInstalled() &&
						ChildSettings.isManipulationPreventionSupported() &&
						!settings.hasValidManipulationSetup()
			)

			// optional parts are only included when enabled in the settings
			if (includeChangesKey) status = status.copy(changesKey = settings.getRemoteConfigurationKey())
			// readBattery can still return null, and then no battery key is written.
			if (settings.isRemoteBattery()) status = status.copy(battery = BatteryMonitor.readBattery(context))

			// Apps and categories are added together, and the remaining-time setting decides how
			// the category list is loaded.
			if (settings.isRemoteAppsEnabled()) return status.copy(
				apps = AppManager.load(context),
				categories = AppBlockList.load(context, settings.isRemoteRemainingTime())
			)

			return status
		}
	}
}
