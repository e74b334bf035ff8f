/*
 * Serializable record of a port, network type, IP version and address, all required, with JSON
 * names matching the properties.
 */
package app.sdp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
@SerialName("io.evbenor.media.handlers.sdp.Rtcp")
data class Rtcp (
    @JsonNames("port")
    val port: Int,
    @JsonNames("netType")
    val netType: String,
    @JsonNames("ipVer")
    val ipVer: Int,
    @JsonNames("address")
    val address: String,
)
