package callstats

import kotlinx.serialization.Serializable

/**
 * Stats of the nominated ICE candidate pair.
 */
@Serializable
data class HiveController(
    val bytesReceived: Double?,
    val bytesSent: Double?,
    val currentRoundTripTime: Double?,
    val totalRoundTripTime: Double?,
    val availableOutgoingBitrate: Double?,
)
