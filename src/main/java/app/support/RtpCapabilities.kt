/*
 * Groups codec parameters, header extensions and FEC mechanism names read from JSON; each list
 * defaults to empty when its key is absent, though codecs may be null.
 */
package app.support

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class RtpCapabilities(
    @JsonNames("codecs")
    val codecs: MutableList<LocalRtpCodecParameters>? = mutableListOf(),
    // Also accepts the misspelled key "headerExtentions" when decoding
    @JsonNames("headerExtentions")
    val headerExtensions: MutableList<RtpHeaderExtension> = mutableListOf(),
    @JsonNames("fecMechanisms")
    private val fecMechanisms: List<String> = emptyList()
)
