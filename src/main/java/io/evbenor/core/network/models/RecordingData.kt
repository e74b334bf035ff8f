/*
 * Serializable model holding a single id, which must arrive as a JSON string.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class RecordingData(
    val id: String
)
