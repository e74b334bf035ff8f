package callstats

import kotlinx.serialization.Serializable

/**
 * Remote-inbound stats: the receiver's report on one of our outbound streams (localId).
 */
@Serializable
data class LeaveRoomRequest(
    val jitter: Double?,
    val fractionLost: Double?,
    val roundTripTime: Double?,
    val roundTripTimeMeasurements: Double?,
    val totalRoundTripTime: Double?,
    val packetsLost: Double?,
    val localId: String?,
)
