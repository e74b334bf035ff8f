/*
 * Carries a peer id and its volume as a serializable event payload.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
internal data class WebSocketActiveSpeakerModel(val peerId: String, val volume: Int) :
    EventPayload()
