package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * peer-pinned push: the pinned peer's id (null when the pin is removed).
 */
@Serializable
data class PeerPinnedModel(
    val peerId: String? = null,
) : EventPayload()
