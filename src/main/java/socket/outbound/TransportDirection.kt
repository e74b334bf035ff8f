package socket.outbound

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import socket.events.EventPayload

/**
 * Reply to createWebRtcTransport: the new transport's id and its ICE and DTLS parameters as sent.
 */
@Serializable
data class TransportDirection(
    val id: String = "",
    val iceParameters: JsonElement? = null,
    val iceCandidates: JsonElement? = null,
    val dtlsParameters: JsonElement? = null,
) : EventPayload()
