package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * Reply to produce: the new producer's id.
 */
@Serializable
data class ProducerConnectModel(
    val producerId: String,
) : EventPayload()
