package callstats

import kotlinx.serialization.Serializable

/**
 * Outbound audio stream stats, with the remote-inbound report the receiver sent for it.
 */
@Serializable
data class KickPeerRequest(
    val bytesSent: Double?,
    val packetsSent: Double?,
    val retransmittedBytesSent: Double?,
    val retransmittedPacketsSent: Double?,
    private var remoteInboundStats: LeaveRoomRequest?,
    val nackCount: Double?,
) {
    fun setRemoteInboundStats(remoteInboundStats: LeaveRoomRequest?) {
        this.remoteInboundStats = remoteInboundStats
    }
}
