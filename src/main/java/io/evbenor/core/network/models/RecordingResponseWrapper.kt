/*
 * Nests RecordingDataWrapper under "data", so the decoded JSON shape is data.recording.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class RecordingResponseWrapper(
    val data: RecordingDataWrapper
)
