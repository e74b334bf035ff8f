/*
 * Wraps a RoomState as an EventPayload; decoding without roomState yields a default-constructed
 * RoomState.
 */
package socket.outbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel")
data class WebSocketRoomStateModel(val roomState: RoomState = RoomState()) : EventPayload() {
    companion object
}
