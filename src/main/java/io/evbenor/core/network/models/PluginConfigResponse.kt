package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Plugin configuration response
 */
@Serializable
public data class PluginConfigResponse(
    val name: String,
    val pluginId: String,
    val version: String,
    val description: String,
    val author: String?,
    val repository: String?,
    val tags: Array<String>,
    val picture: String,
    val url: String?,
    val files: PluginFiles,
    val views: Map<String, PluginView> = emptyMap(),
    val contentScript: String? = null
)
