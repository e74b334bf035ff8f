/*
 * Serializable event payload holding one required id string, with no default.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
data class WebSocketWebinarStagePeer(
	val id: String,
) : EventPayload()
