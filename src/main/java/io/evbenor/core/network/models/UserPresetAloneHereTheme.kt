/*
 * Serializable holder whose mutable optional flag maps to JSON key is_enabled, defaulting to null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UserPresetAloneHereTheme(
    @SerialName("is_enabled") var isEnabled: Boolean? = null
)
