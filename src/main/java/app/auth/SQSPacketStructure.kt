package app.auth

import events.EventChunk
import kotlinx.serialization.Serializable

/**
 * Serializing needs a serializer for Event as well as for the peerId string.
 */
@Serializable
data class SQSPacketStructure(
    val payload: EventChunk,
    val peerId: String
)
