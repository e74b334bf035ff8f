/*
 * Groups media publishing permissions for kotlinx.serialization; property names match the JSON
 * keys directly, and missing keys decode as null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserPresetProducePermissions(
    val video: UserPresetVideoPermissions? = null,
    val audio: Boolean? = null,
    val screenshare: UserPresetScreenSharePermissions? = null
)
