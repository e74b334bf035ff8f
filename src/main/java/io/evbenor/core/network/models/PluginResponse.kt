/*
 * Serializable envelope that nests a PluginDataResponse under a single field named data.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginResponse(
    val data: PluginDataResponse,
)
