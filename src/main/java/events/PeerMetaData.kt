package events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent with the call join event. CallStats.submitPeerMetaData fills environment and device.
 */
@Serializable
@SerialName("io.evbenor.callstats.events.PeerMetaData")
data class PeerMetaData(
    var environment: String = "",
    val device: DeviceInfo = DeviceInfo(osName = "", osVersionName = "", cpus = 0, memory = null),
    val meetingId: String? = null,
    val roomName: String? = null,
)
