/*
 * Converts time zones to and from their ID strings for JSON storage.
 */
package software.pelterel.kindersicherung.serialization

import java.util.TimeZone

object TimeZoneSerializer {
	fun toId(timeZone: TimeZone): String = timeZone.id
	/**
	 * An unrecognized ID yields GMT rather than an error.
	 */
	fun fromId(id: String): TimeZone = TimeZone.getTimeZone(id)
}
