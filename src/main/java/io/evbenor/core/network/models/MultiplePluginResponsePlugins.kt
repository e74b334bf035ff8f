/*
 * Serializable wrapper whose single required field holds the decoded plugin entries.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class MultiplePluginResponsePlugins(
    val plugins: List<PluginDataResponse>
)
