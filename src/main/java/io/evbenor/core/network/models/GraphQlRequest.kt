package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Body of the v1 GraphQL call: the query text and its variables.
 */
@Serializable
internal data class GraphQlRequest(
    val query: String,
    val variables: GraphQlRequestVariables
)
