/*
 * Serializable record of a payload number, a type and an optional subtype, with JSON names
 * matching the property names.
 */
package app.sdp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
@SerialName("io.evbenor.media.handlers.sdp.RtcpFb")
data class RtcpFb (
     @JsonNames("payload")
     val payload: Int,
     @JsonNames("type")
     val type: String,
     @JsonNames("subtype")
     val subtype: String? = null,
)
