package io.evbenor.media

import kotlinx.serialization.Serializable

/**
 * An ICE candidate, as an a=candidate line holds it.
 */
@Serializable
class IceCandidate(
    val foundation: String,
    val component: Int = 1,
    val transport: String,
    val priority: Long,
    val address: String,
    val port: Int,
    val candidateType: String,
    val relatedAddress: String? = null,
    val relatedPort: Int? = null,
    val tcpType: String? = null,
    val generation: Int? = null,
    val networkId: Int? = null,
    val networkCost: Int? = null
)
