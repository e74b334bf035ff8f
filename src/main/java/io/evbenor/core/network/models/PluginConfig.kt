package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Plugin configuration
 */
@Serializable
public data class PluginConfig(
    @SerialName("access_control")
    val accessControl: String = "FULL_ACCESS"
)
