/*
 * Decodes the v1 permissions object. Unlike the v2 preset, every member except waitingRoomType has
 * a default, so a payload that omits any other key still decodes. waitingRoomType must be present
 * and must decode as a WaitingRoomType. The nested Chat and Plugins types hold their flags in the
 * same nullable style.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The v1 preset permissions. Snake_case JSON keys map here; absent flags decode as null, which the
 * permission mappings read as false. waitingRoomType is required.
 */
@Serializable
data class UserPresetPermissionsModel(
    @SerialName("waiting_room_type")
    val waitingRoomType: WaitingRoomType,
    val produce: UserPresetProducePermissions? = null,
    val chat: Chat? = null,
    val polls: UserPresetPollsPermissions? = null,
    val plugins: Plugins? = null,
    @SerialName("accept_waiting_requests")
    val acceptWaitingRequests: Boolean? = null,
    @SerialName("accept_present_requests")
    val acceptPresentRequests: Boolean? = null,
    @SerialName("can_record")
    val canRecord: Boolean? = null,
    @SerialName("can_disable_participant_audio")
    val canDisableParticipantAudio: Boolean? = null,
    @SerialName("can_disable_participant_video")
    val canDisableParticipantVideo: Boolean? = null,
    @SerialName("kick_participant")
    val kickParticipant: Boolean? = null,
    @SerialName("pin_participant")
    val pinParticipant: Boolean? = null,
    @SerialName("can_edit_display_name")
    val canEditDisplayName: Boolean? = null,
    @SerialName("hidden_participant")
    val hiddenParticipant: Boolean? = null,
    @SerialName("recorder_type")
    val recorderType: String? = null,
    @SerialName("can_spotlight")
    val canSpotlight: Boolean? = null,
) {
    /**
     * The JSON keys public and private map to chatPublicProps and chatPrivateProps, and both of
     * them decode with the ChatPrivatePermissions type; either one is null when its key is absent.
     */
    @Serializable
    data class Chat(
        @SerialName("public")
        val chatPublicProps: ChatPrivatePermissions? = null,
        @SerialName("private")
        val chatPrivateProps: ChatPrivatePermissions? = null,
    )

    /**
     * Each flag is null when its key is missing; for example, {"can_start": true} decodes to
     * canClose null, canStart true and canEditAcl null.
     */
    @Serializable
    data class Plugins(
        @SerialName("can_close")
        val canClose: Boolean? = null,
        @SerialName("can_start")
        val canStart: Boolean? = null,
        @SerialName("can_edit_acl")
        val canEditAcl: Boolean? = null,
    )
}
