/*
 * Serializable UI preset whose design tokens are required and stored under the serialized key
 * design_tokens.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetUI(
    @SerialName("design_tokens")
    val designTokens: UserPresetDesignToken
)
