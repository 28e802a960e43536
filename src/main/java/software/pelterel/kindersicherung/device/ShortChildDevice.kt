package software.pelterel.kindersicherung.device

import software.pelterel.kindersicherung.status.ChildDeviceStatus

/**
 * Information about a child device.
 */
data class ShortChildDevice(
    val deviceId: String,
    val lastChange: Long,
    val childDeviceStatus: ChildDeviceStatus,
)
