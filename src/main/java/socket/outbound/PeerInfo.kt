package socket.outbound

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import socket.events.EventPayload

/**
 * Reply to getRouterRtpCapabilities: the router's RTP capabilities as sent.
 */
@Serializable
data class PeerInfo(
    val rtpCapabilities: JsonObject? = null,
) : EventPayload()
