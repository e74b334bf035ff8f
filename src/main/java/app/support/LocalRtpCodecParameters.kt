package app.support

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * The serial name is fixed, so moving or renaming this class keeps the encoded form. Unset fields
 * default to one channel and empty parameters and feedback.
 */
@Serializable
@SerialName("io.evbenor.media.utils.LocalRtpCodecParameters")
class LocalRtpCodecParameters(
    @NameAliases.Names("kind")
    var kind: MediaType? = null,
    @NameAliases.Names("mimeType")
    val mimeType: String = "",
    @NameAliases.Names("preferredPayloadType")
    val preferredPayloadType: Int? = null,
    @NameAliases.Names("clockRate")
    val clockRate: Int? = null,
    @NameAliases.Names("channels")
    var numChannels: Int? = 1,
    @NameAliases.Names("parameters")
    var parameters: Map<String, JsonPrimitive?> = mutableMapOf(),
    @NameAliases.Names("rtcpFeedback")
    var rtcpFeedback: MutableList<RtcpFeedback> = mutableListOf(),
    @NameAliases.Names("payloadType")
    var payloadType: Int? = null
)
