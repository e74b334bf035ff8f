package socket.outbound

import dyte.socket.inbound.MeetingPeerUser
import kotlinx.serialization.Serializable
import socket.events.EventPayload
import socket.inbound.StageRequestType

/**
 * Reply to joinRoom: the peers in the room, the peers asking to join the stage, the waitlisted
 * peers and this peer's stage status.
 */
@Serializable
data class Message(
    val peers: List<MeetingPeerUser> = emptyList(),
    val requestedPeers: List<WebSocketJoinStageRequestedPeer> = emptyList(),
    val waitlist: List<WebSocketWaitlistedPeer> = emptyList(),
    val stageStatus: StageRequestType? = null,
) : EventPayload()
