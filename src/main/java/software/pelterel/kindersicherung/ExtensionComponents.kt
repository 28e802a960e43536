/*
 * Holds fixed identifiers shared with the extension: component names for its device admin receiver
 * and its control service, both in the same package, plus a seed made from a fixed string.
 */
package software.pelterel.kindersicherung

import android.content.ComponentName

/**
 * Contract that we use to communicate with the kindersicherung-extension
 */
object ExtensionComponents {
    private val manipulationPreventionAdmin = ComponentName("software.pelterel.kindersicherung.extension.manipulation_prevention", "software.pelterel.kindersicherung.extension.manipulation_prevention.DeviceAdminReceiver")
    fun getAdminReceiver() = manipulationPreventionAdmin
    private val controlService = ComponentName("software.pelterel.kindersicherung.extension.manipulation_prevention", "software.pelterel.kindersicherung.extension.manipulation_prevention.ControlService")
    fun getControlService() = controlService
    private val seedBytes = "software.pelterel.kindersicherung:nfcbarcode".toByteArray()
    /**
     * The same array is returned on every call, so changing its contents changes it for every
     * caller.
     */
    fun getSeedBytes() = seedBytes
}
