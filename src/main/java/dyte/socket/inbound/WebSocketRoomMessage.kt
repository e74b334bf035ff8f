/*
 * Wraps any JSON element as an event payload and leaves its structure for consumers to decode.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import socket.events.EventPayload

@Serializable
internal data class WebSocketRoomMessage(
    val payload: JsonElement
) : EventPayload()
