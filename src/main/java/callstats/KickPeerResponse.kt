/*
 * Holds the outbound video stats of one stream for a ping event; the receiver's remote-inbound
 * report is attached afterwards with setRemoteInboundStats, matched by localId.
 */
package callstats

import kotlinx.serialization.Serializable

/**
 * Outbound video stream stats, with the remote-inbound report the receiver sent for it.
 */
@Serializable
data class KickPeerResponse(
    val hugeFramesSent: Double?,
    val pliCount: Double?,
    val qpSum: Double?,
    val framesEncoded: Double?,
    val framesSent: Double?,
    val keyFramesEncoded: Double?,
    val encoderImplementation: String?,
    val qualityLimitationReason: String?,
    val qualityLimitationResolutionChanges: Double?,
    val totalEncodeTime: Double?,
    val totalPacketSendDelay: Double?,
    val frameHeight: Double?,
    val frameWidth: Double?,
    val droppedFrames: Double?,
    val frameRateMean: Double?,
    val framesDropped: Double?,
    val framesPerSecond: Double?,
    val firCount: Double?,
    val bytesSent: Double?,
    val packetsSent: Double?,
    val retransmittedBytesSent: Double?,
    val retransmittedPacketsSent: Double?,
    private var remoteInboundStats: LeaveRoomRequest?,
    val nackCount: Double?,
) {
    /**
     * The field stays private yet is a constructor property, so kotlinx.serialization still
     * encodes it; as a data class property it also enters equals and hashCode, which change when
     * it is set.
     */
    fun setRemoteInboundStats(remoteInboundStats: LeaveRoomRequest?) {
        this.remoteInboundStats = remoteInboundStats
    }
}
