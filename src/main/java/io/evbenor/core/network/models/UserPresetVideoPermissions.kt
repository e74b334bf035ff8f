/*
 * Serializable video permissions of a user preset; every field defaults to null, so input missing
 * any key still decodes.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetVideoPermissions(
    @SerialName("allow") val allow: Boolean? = null,
    @SerialName("quality") val quality: String? = null,
    @SerialName("frame_rate") val frameRate: Int? = null
)
