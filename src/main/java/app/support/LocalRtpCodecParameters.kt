/*
 * Describes one RTP codec as a kotlinx-serializable class, with kind carried as a lowercase string
 * via MediaTypeSerializer and parameters kept as nullable JSON primitives.
 */
package app.support

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonPrimitive

/**
 * JsonNames only adds names accepted when decoding, so input may say channels while encoded output
 * still writes numChannels.
 */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
@Serializable
@SerialName("io.evbenor.media.utils.LocalRtpCodecParameters")
class LocalRtpCodecParameters(
    @JsonNames("kind")
    var kind: MediaType? = null,
    @JsonNames("mimeType")
    val mimeType: String = "",
    @JsonNames("preferredPayloadType")
    val preferredPayloadType: Int? = null,
    @JsonNames("clockRate")
    val clockRate: Int? = null,
    @JsonNames("channels")
    var numChannels: Int? = 1,
    @JsonNames("parameters")
    var parameters: Map<String, JsonPrimitive?> = mutableMapOf(),
    @JsonNames("rtcpFeedback")
    var rtcpFeedback: MutableList<RtcpFeedback> = mutableListOf(),
    @JsonNames("payloadType")
    var payloadType: Int? = null
)
