/*
 * Public serializable envelope holding a MultiplePluginResponsePlugins value under data.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class MultiplePluginResponse(
    val data: MultiplePluginResponsePlugins
)
