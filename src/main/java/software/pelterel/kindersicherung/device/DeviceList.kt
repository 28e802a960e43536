/*
 * Wraps a list of child devices, keeping a copy sorted by status name, a map by device id and
 * whether any device has a local configuration difference. Equality and hash use the unsorted
 * input, so the same devices in another order are not equal.
 */
package software.pelterel.kindersicherung.device

class DeviceList(private val devices: List<ChildDevice>) {
    private val byId: Map<String, ChildDevice>
    val hasLocalChanges: Boolean

    override fun toString(): String {
        return deviceList.toTypedArray().contentToString()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is DeviceList && devices == other.devices
    }

    override fun hashCode(): Int {
        return devices.hashCode()
    }

    /**
     * Must stay above the init block: properties initialize in source order, so init would
     * otherwise loop over a null list. The sort is stable, so equal status names keep input order.
     */
    val deviceList: List<ChildDevice> = devices.sortedWith(DeviceStatusComparator())
    fun getDevicesById(): Map<String, ChildDevice> {
        return byId
    }

    private class DeviceStatusComparator : Comparator<ChildDevice> {
        override fun compare(o1: ChildDevice, o2: ChildDevice): Int {
            return compareValues(o1.childDeviceStatus.name, o2.childDeviceStatus.name)
        }
    }

    init {
        var hasLocalChanges = false
        var hasServerChanges = false
        for (d in deviceList) {
            hasServerChanges = hasServerChanges || d.remoteConfigurationDifference != null
            hasLocalChanges = hasLocalChanges || d.localConfigurationDifference != null
        }
        this.hasLocalChanges = hasLocalChanges
        // With duplicate ids, the later device in the input wins.
        this.byId = devices.associateBy { it.deviceId }
    }
}
