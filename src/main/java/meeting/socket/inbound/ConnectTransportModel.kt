package meeting.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * Reply to connectWebRtcTransport; it carries nothing that is read.
 */
@Serializable
class ConnectTransportModel : EventPayload()
