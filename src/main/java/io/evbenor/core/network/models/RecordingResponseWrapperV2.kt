/*
 * Holds RecordingData directly under "data", without RecordingDataWrapper's intermediate
 * "recording" level.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class RecordingResponseWrapperV2(
    val data: RecordingData
)
