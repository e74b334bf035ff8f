/*
 * Serializable payload of peer id strings; a missing list decodes as empty.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
data class WebSocketGetPageModel(
	val peerIds: List<String> = emptyList()
) : EventPayload()
