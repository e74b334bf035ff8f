package callstats

import kotlinx.serialization.Serializable

/**
 * Transport stats, completed from the nominated candidate pair and the worst remote-inbound report.
 */
@Serializable
data class LeaveRoomResponse(
    val bytesReceived: Double?,
    val bytesSent: Double?,
    var roundTripTime: Double?,
    var totalRoundTripTime: Double?,
    var availableOutgoingBitrate: Double?,
    val dtlsCipher: String?,
    val dtlsState: String?,
    val iceRole: String?,
    val packetsReceived: Double?,
    val packetsSent: Double?,
    var fractionLost: Double? = null,
)
