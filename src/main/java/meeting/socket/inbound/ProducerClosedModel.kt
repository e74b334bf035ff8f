package meeting.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * producer-closed push: the closed producer's id.
 */
@Serializable
data class ProducerClosedModel(
    val producerId: String = "",
) : EventPayload()
