package socket.outbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing name decodes as null.
 */
@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketWaitlistedPeer")
data class WebSocketWaitlistedPeer(
    val id: String,
    val name: String? = null
) {
    companion object
}
