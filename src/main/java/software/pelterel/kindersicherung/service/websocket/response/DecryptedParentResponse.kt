/*
 * Holds a time value and child devices keyed by string.
 */
package software.pelterel.kindersicherung.service.websocket.response

import software.pelterel.kindersicherung.device.ShortChildDevice

data class DecryptedParentResponse(
        val time: Long,
        val children: Map<String, ShortChildDevice>
)
