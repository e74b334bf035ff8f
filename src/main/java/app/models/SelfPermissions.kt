/*
 * Gathers a participant's permissions for every area, from media and chat to host controls, polls,
 * plugins, waiting room and livestream, into one value. Each companion factory builds each part
 * through the matching factory of that permission type, from either a v1 user preset wrapper or a
 * participant preset. The media room type sits outside the constructor and must be set with
 * setMediaRoomType before getMediaRoomType is read. toMap turns the assembled object into nested
 * maps.
 */
package app.models

import app.meeting.model.PermissionState
import controllers.StageStatus
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.ParticipantPresetConfig
import io.evbenor.core.network.models.UserPresetDataWrapper
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

data class SelfPermissions(
    val miscellaneous: MiscellaneousPermissions,
    val host: HostPermissions,
    val plugins: PluginPermissions,
    val polls: PollPermissions,
    val media: MediaPermissions,
    val chat: ChatPermissions,
    val privateChat: PrivateChatPermissions,
    val waitingRoom: WaitingRoomPermissions,
    val liveStream: LiveStreamPermissions,
    val userConfig: ParticipantPresetConfig? = null,
    val chatChannel: ChatChannelPermissions? = null,
    val chatMessage: ChatMessagePermissions? = null,
) {
    /**
     * Because it is declared in the body, the data class's equals, hashCode, copy and toString
     * leave it out, and reading it before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaRoomType: SessionBackend

    fun getMediaRoomType(): SessionBackend = mediaRoomType

    fun setMediaRoomType(mediaRoomType: SessionBackend) {
        this.mediaRoomType = mediaRoomType
    }

    // Participants on stage, or accepted to join it, may produce media regardless of the preset
    fun canProduceAudio(stageStatus: StageStatus): Boolean {
        return media.audioPermission == PermissionState.ALLOWED || stageStatus == StageStatus.ON_STAGE || stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
    }

    /**
     * Mirrors canProduceAudio but reads the nested video permission, so a NOT_ALLOWED preset still
     * yields true while stage status is ON_STAGE or ACCEPTED_TO_JOIN_STAGE.
     */
    fun canProduceVideo(stageStatus: StageStatus): Boolean {
        return media.video.permission == PermissionState.ALLOWED || stageStatus == StageStatus.ON_STAGE || stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
    }

    /**
     * Host status rests only on the recording flag, and no other host permission affects it.
     */
    fun isHost(): Boolean {
        return host.canTriggerRecording
    }

    /**
     * privateChat, chatChannel and chatMessage are not included, and the liveStream part goes
     * under the key "livestream". A null userConfig is encoded through the nullable serializer as
     * JSON null rather than failing.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "miscellaneous" to miscellaneous.toMap(),
            "media" to media.toMap(),
            "plugins" to plugins.asMap(),
            "polls" to polls.asMap(),
            "chat" to chat.toMap(),
            "host" to host.toMap(),
            "waitingRoom" to waitingRoom.toMap(),
            "livestream" to liveStream.toMap(),
            "config" to Json.encodeToJsonElement(ParticipantPresetConfig.serializer().nullable, userConfig),
        )
    }

    companion object {
        fun fromV1(userPresetData: UserPresetDataWrapper): SelfPermissions {
            this.run {
                // A null anywhere along data, preset or permissions sends control to the exception
                // below.
                if (userPresetData.data?.preset?.permissions != null) {
                    // The arguments before waitingRoom are positional and must keep the
                    // constructor order. chatChannel and chatMessage are not passed, so objects
                    // built from v1 carry null for both.
                    return SelfPermissions(
                        MiscellaneousPermissions.fromV1Permissions(userPresetData.data.preset.permissions),
                        HostPermissions.fromUserPreset(userPresetData),
                        PluginPermissions.fromV1(userPresetData),
                        PollPermissions.fromV1(userPresetData),
                        MediaPermissions.fromUserPreset(userPresetData),
                        ChatPermissions.fromUserPresetData(userPresetData),
                        PrivateChatPermissions.fromV1(userPresetData),
                        waitingRoom = WaitingRoomPermissions.fromV1(userPresetData),
                        liveStream = LiveStreamPermissions.fromUserPreset(userPresetData),
                        userPresetData.data.preset.config
                    )
                } else {
                    throw IllegalArgumentException("not enough data to build participant permissions from v1")
                }
            }
        }

        /**
         * Unlike fromV1, this fills all twelve properties, including both chat channel and chat
         * message permissions.
         */
        fun fromPreset(participantPreset: ParticipantPreset): SelfPermissions {
            return SelfPermissions(
                MiscellaneousPermissions.fromParticipantPreset(participantPreset),
                HostPermissions.fromParticipantPreset(participantPreset),
                PluginPermissions.fromPreset(participantPreset),
                PollPermissions.fromPreset(participantPreset),
                MediaPermissions.fromParticipantPreset(participantPreset),
                ChatPermissions.fromParticipantPreset(participantPreset),
                PrivateChatPermissions.fromPreset(participantPreset),
                waitingRoom = WaitingRoomPermissions.fromPreset(participantPreset),
                liveStream = LiveStreamPermissions.fromParticipantPreset(participantPreset),
                participantPreset.config,
                ChatChannelPermissions.fromParticipantPreset(participantPreset),
                ChatMessagePermissions.fromParticipantPreset(participantPreset)
            )
        }
    }
}
