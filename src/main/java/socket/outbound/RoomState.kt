package socket.outbound

import dyte.socket.inbound.MeetingPeerUser
import kotlinx.serialization.Serializable

/**
 * Room state returned by getRoomState; every field is defaulted, so a partial state decodes.
 */
@Serializable
data class RoomState(
    val roomName: String = "",
    val displayTitle: String = "",
    val roomUUID: String = "",
    val peers: List<MeetingPeerUser> = emptyList(),
    val participants: List<MeetingPeerUser> = emptyList(),
)
