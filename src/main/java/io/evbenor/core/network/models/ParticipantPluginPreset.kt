/*
 * Serializable plugin permissions: start and close flags mapped to snake_case keys, plus
 * PluginConfig entries keyed by string.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParticipantPluginPreset(
    @SerialName("can_close")
    val canClose: Boolean,
    @SerialName("can_start")
    val canStart: Boolean,
    val config: Map<String, PluginConfig>
)
