/*
 * Serializable payload with a required id that stays mutable after decoding.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
data class WebSocketPeerLeftModel(
	var id: String
) : EventPayload()
