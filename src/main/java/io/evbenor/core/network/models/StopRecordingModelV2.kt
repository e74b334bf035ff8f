/*
 * Serializable body with one required action string, encoded under the JSON key action.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopRecordingModelV2(
    val action: String
)
