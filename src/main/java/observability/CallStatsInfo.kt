package observability

import kotlinx.serialization.Serializable

/**
 * Meeting and device metadata sent with every remote log batch.
 */
@Serializable
data class CallStatsInfo(
    val meetingId: String,
    val roomName: String,
    val orgId: String,
    val sdkInfo: String,
    val isMobileClient: Boolean,
    val deviceId: String,
    val deviceType: String,
    val deviceOS: String,
    val deviceInfo: String,
    val appDataBundle: String,
    val locale: String,
)
