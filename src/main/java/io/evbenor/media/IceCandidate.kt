package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * An ICE candidate, as an a=candidate line holds it. The server's names ip, protocol and type are
 * read too.
 */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
@Serializable
class IceCandidate(
    val foundation: String,
    val component: Int = 1,
    @JsonNames("protocol") val transport: String,
    val priority: Long,
    @JsonNames("ip") val address: String,
    val port: Int,
    @JsonNames("type") val candidateType: String,
    val relatedAddress: String? = null,
    val relatedPort: Int? = null,
    val tcpType: String? = null,
    val generation: Int? = null,
    val networkId: Int? = null,
    val networkCost: Int? = null
)
