package meeting.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * Reply to getPolls and the polls push: the polls keyed by id.
 */
@Serializable
data class PollsModel(
    val polls: Map<String, PollPayload> = emptyMap(),
) : EventPayload()
