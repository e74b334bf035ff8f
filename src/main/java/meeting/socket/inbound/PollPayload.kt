/*
 * Serializable poll shapes from the room node: a poll holds options, and each option holds its
 * votes. Every field has a default, so keys missing from the JSON decode to empty values.
 */
package meeting.socket.inbound

import kotlinx.serialization.Serializable

/**
 * One poll as the room node sends it.
 */
@Serializable
data class PollPayload(
    val messageId: String = "",
    val question: String = "",
    val anonymous: Boolean = false,
    val hideVotes: Boolean = false,
    val createdBy: String = "",
    val options: List<PollOptionPayload> = emptyList(),
)

@Serializable
data class PollOptionPayload(
    val text: String = "",
    val count: Int = 0,
    val votes: List<PollVotePayload> = emptyList(),
)

@Serializable
data class PollVotePayload(
    val voteId: String = "",
    val name: String = "",
)
