/*
 * Serializable holder for a connection's integer version and IP string, with a fixed serial name
 * in place of the class name.
 */
package app.sdp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("io.evbenor.media.handlers.sdp.Connection")
class Connection(
    @JsonNames("version")
    val version: Int,
    @JsonNames("ip")
    val ip: String
)
