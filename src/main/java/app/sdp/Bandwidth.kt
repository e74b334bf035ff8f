/*
 * Serializable bandwidth entry that pairs a type string with an integer limit, stored under a
 * fixed serial name with matching JSON key aliases.
 */
package app.sdp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("io.evbenor.media.handlers.sdp.Bandwidth")
class Bandwidth(
    @JsonNames("type") val type: String,
    @JsonNames("limit") val limit: Int,
) {
    companion object {}
}
