/*
 * Serializable payload holding an optional message, which is null when the field is missing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopLiveStreamData(
    val message: String? = null
)
