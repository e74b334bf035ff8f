/*
 * Decodes the v2 preset with kotlinx.serialization into a name and nested config, ui and
 * permission objects. Permissions maps each snake_case JSON key onto a camelCase property through
 * @SerialName, and keeps the nested media, chat, polls and plugins presets as their own types.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The v2 preset. No field has a default, so decoding fails when any key is missing; enum-like
 * values (waiting room type, stage access, recorder type) are kept as strings.
 */
@Serializable
data class ParticipantPreset(
    val name: String,
    val config: ParticipantPresetConfig,
    val ui: UserPresetUI,
    val permissions: Permissions,
) {
    @Serializable
    data class Permissions(
        val media: ParticipantMediaPreset,
        val chat: ParticipantChatPreset,
        val polls: ParticipantPollPreset,
        val plugins: ParticipantPluginPreset,
        @SerialName("waiting_room_type")
        val waitingRoomType: String,
        @SerialName("accept_waiting_requests")
        val acceptWaitingRequests: Boolean,
        @SerialName("can_accept_production_requests")
        val canAcceptProductionRequests: Boolean,
        @SerialName("can_livestream")
        val canLiveStream: Boolean,
        @SerialName("can_record")
        val canRecord: Boolean,
        @SerialName("disable_participant_audio")
        val disableParticipantAudio: Boolean,
        @SerialName("disable_participant_video")
        val disableParticipantVideo: Boolean,
        @SerialName("kick_participant")
        val kickParticipant: Boolean,
        @SerialName("pin_participant")
        val pinParticipant: Boolean,
        @SerialName("can_edit_display_name")
        val canEditDisplayName: Boolean,
        @SerialName("hidden_participant")
        val hiddenParticipant: Boolean,
        @SerialName("recorder_type")
        val recorderType: String,
        @SerialName("can_spotlight")
        val canSpotlight: Boolean,
        @SerialName("stage_enabled")
        val stageEnabled: Boolean,
        @SerialName("stage_access")
        val stageAccess: String,
    )
}
