/*
 * Serializable wrapper that nests a RecordingData object under a "recording" key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class RecordingDataWrapper(
    val recording: RecordingData
)
