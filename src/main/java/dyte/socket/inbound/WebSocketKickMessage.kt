/*
 * Serializable payload with a required kickType string, private so unreadable outside.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
data class WebSocketKickMessage(
	private val kickType: String
) : EventPayload()
