/*
 * Serializable record of an id, a direction and optional params, whose JSON names match the
 * property names.
 */
package app.sdp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
@SerialName("io.evbenor.media.handlers.sdp.Rid")
data class Rid (
    @JsonNames("id")
    val id: String,
    @JsonNames("direction")
    val direction: String,
    @JsonNames("params")
    val params: String? = null
)
