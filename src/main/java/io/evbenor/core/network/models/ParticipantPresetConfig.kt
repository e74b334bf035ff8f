package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * viewType names a MeetingType constant; streamsConfig holds the video stream count per client
 * type. Both keys are required.
 */
@Serializable
data class ParticipantPresetConfig(
    @SerialName("view_type")
    val viewType: String,
    @SerialName("max_video_streams")
    val streamsConfig: VideoStreamConfig,
)
