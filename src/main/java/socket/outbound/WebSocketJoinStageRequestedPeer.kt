/*
 * Carries one peer's stage-join request as an EventPayload, with only id required on decoding.
 */
package socket.outbound

import dyte.socket.inbound.RequestToJoinType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinStageRequestedPeer")
data class WebSocketJoinStageRequestedPeer(
    val id: String,
    val userId: String? = null,
    val requestToJoinType: RequestToJoinType = RequestToJoinType.REQUEST_TO_PRESENT,
    val name: String? = null
) : EventPayload() {
    companion object
}
