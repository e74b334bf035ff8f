package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * One ICE server as the API returns it; username and credential may be absent.
 */
@Serializable
data class IceServerData(
    val url: String,
    val username: String? = null,
    val credential: String? = null
)
