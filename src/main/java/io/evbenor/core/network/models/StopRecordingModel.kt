/*
 * Serializable body with one required recordingAction string, keyed by its property name.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopRecordingModel(
    val recordingAction: String
)
