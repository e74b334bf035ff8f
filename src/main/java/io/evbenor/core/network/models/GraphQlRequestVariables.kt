package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * ipInformation is the IP details object already encoded as a JSON string.
 */
@Serializable
internal data class GraphQlRequestVariables(
    val roomName: String,
    val password: String,
    val ipInformation: String
)
