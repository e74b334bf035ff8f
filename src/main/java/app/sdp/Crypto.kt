/*
 * Serializable record of one crypto entry: an integer id, suite and config strings, and a mutable
 * optional session config that is null unless supplied.
 */
package app.sdp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("io.evbenor.media.handlers.sdp.Crypto")
class Crypto(
    @JsonNames("id")
    val id: Int,
    @JsonNames("suite")
    val suite: String,
    @JsonNames("config")
    val config: String,
    @JsonNames("sessionConfig")
    var sessionConfig: String? = null
)
