/*
 * Serializable payload whose only field is optional, so decoding accepts input without it.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
data class WebSocketEmptyModel(
	private val any: String? = null
) : EventPayload()
