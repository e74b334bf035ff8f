/*
 * Holds one codec's negotiated RTP settings, keeping local and remote format parameters apart;
 * only the RTX and RED payload types can be changed after construction.
 */
package app.support

import kotlinx.serialization.json.JsonPrimitive

class RtpCodecCapability(
    val kind: MediaType,
    val mimeType: String,
    val clockRate: Int,
    val channels: Int?,
    val rtcpFeedback: List<RtcpFeedback>,
    val payloadType: Int?,
    var rtxPayloadType: Int?,
    val fecPayloadType: Int?,
    var redPayloadType: Int?,
    val localParameters: Map<String, JsonPrimitive>,
    val remoteParameters: Map<String, JsonPrimitive>
)
