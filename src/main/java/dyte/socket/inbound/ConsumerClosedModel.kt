package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * consumer-closed / consumer-paused push: the consumer's id.
 */
@Serializable
data class ConsumerClosedModel(
    val id: String,
) : EventPayload()
