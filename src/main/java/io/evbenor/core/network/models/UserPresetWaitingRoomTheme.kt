/*
 * Serializable waiting room theme flags of a user preset; both are mutable, nullable and null by
 * default.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UserPresetWaitingRoomTheme(
    @SerialName("is_enabled") var isEnabled: Boolean? = null,
    @SerialName("enable_preview") var enablePreview: Boolean? = null
)
