package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * multi defaults to null, so payloads without that key still decode.
 */
@Serializable
data class UserPresetGridTheme(
    var multi: UserPresetSingleTheme? = null
)
