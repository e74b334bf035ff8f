package meeting.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * waitlist-peer-closed push: the id of the peer that left the waitlist.
 */
@Serializable
data class WaitlistPeerClosedModel(
    val id: String,
) : EventPayload()
