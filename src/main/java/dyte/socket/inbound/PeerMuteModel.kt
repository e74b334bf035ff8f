package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * peer-muted / peer-unmuted push: the peer's id.
 */
@Serializable
data class PeerMuteModel(
    val id: String,
) : EventPayload()
