/*
 * Serializable request body that sends the meeting identifier under the JSON key meeting_id.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class StartRecordingModel(
    @SerialName("meeting_id")
    val meetingId: String
)
