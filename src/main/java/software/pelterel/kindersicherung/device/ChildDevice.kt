package software.pelterel.kindersicherung.device

import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.status.ChildDeviceStatus

/**
 * Information about a child device.
 */
data class ChildDevice(
    val deviceId: String,
    val lastChange: Long,
    val childDeviceStatus: ChildDeviceStatus,
    val remoteConfigurationDifference: ConfigurationDifference?,
    val localConfigurationDifference: ConfigurationDifference?,
)
