package meeting.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * poll push: one new or updated poll.
 */
@Serializable
data class PollModel(
    val poll: PollPayload,
) : EventPayload()
