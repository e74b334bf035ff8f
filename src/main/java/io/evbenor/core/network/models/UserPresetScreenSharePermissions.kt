package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent allow decodes as null, which the permission mapping treats as not allowed.
 */
@Serializable
data class UserPresetScreenSharePermissions(
    @SerialName("allow") val allow: Boolean? = null
)
