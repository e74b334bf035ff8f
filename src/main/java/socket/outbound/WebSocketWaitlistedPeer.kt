/*
 * Event payload naming a waitlisted peer: id is required, while name defaults to null when
 * missing.
 */
package socket.outbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketWaitlistedPeer")
data class WebSocketWaitlistedPeer(
    val id: String,
    val name: String? = null
) : EventPayload() {
    companion object
}
