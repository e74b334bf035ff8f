/*
 * Combines the rights to produce video, audio and screenshare, built from a v1 user preset or a
 * participant preset. The v1 path reduces each flag to ALLOWED or NOT_ALLOWED and leaves video to
 * VideoPermissions.fromV1. The participant-preset path parses state names with
 * PermissionState.valueOf. Two convenience flags are derived from the stored states when the
 * object is built.
 */
package app.models

import app.meeting.model.PermissionState
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

class MediaPermissions(
    val video: VideoPermissions,
    val audioPermission: PermissionState,
    val screenshare: PermissionState,
) {
    companion object Factory {
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): MediaPermissions {
            val permissions = userPresetData.data?.preset?.permissions
                ?: throw IllegalArgumentException("not sufficient data to build media permissions from v1 api")

            // Only an explicit true grants access; a null produce block, a null audio flag or
            // false all give NOT_ALLOWED. Screenshare below follows the same rule through
            // screenshare?.allow.
            val audio =
                if (permissions.produce?.audio == true) PermissionState.ALLOWED else PermissionState.NOT_ALLOWED

            val screenshare =
                if (permissions.produce?.screenshare?.allow == true) PermissionState.ALLOWED else PermissionState.NOT_ALLOWED

            return MediaPermissions(
                VideoPermissions.fromV1(userPresetData),
                audio,
                screenshare,
            )
        }

        fun fromParticipantPreset(participantPreset: ParticipantPreset): MediaPermissions {
            // valueOf needs each string to match a PermissionState constant name exactly, and
            // throws IllegalArgumentException otherwise.
            return MediaPermissions(
                VideoPermissions.fromPreset(participantPreset),
                PermissionState.valueOf(participantPreset.permissions.media.audio.canProduce),
                PermissionState.valueOf(participantPreset.permissions.media.screenshare.canProduce),
            )
        }
    }

    /**
     * Both flags are computed once at construction, and any state other than ALLOWED counts as
     * false.
     */
    val canProduceVideo: Boolean =
        video.permission == PermissionState.ALLOWED

    val canProduceAudio: Boolean =
        audioPermission == PermissionState.ALLOWED

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaPermissions) return false
        if (video != other.video) return false
        if (audioPermission != other.audioPermission) return false
        if (screenshare != other.screenshare) return false
        return true
    }

    override fun hashCode(): Int {
        var result = video.hashCode()
        result = 31 * result + audioPermission.hashCode()
        result = 31 * result + screenshare.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaPermissions(video=$video, audioPermission=$audioPermission, screenshare=$screenshare)"
    }

    /**
     * Audio and screenshare are written as enum names, while video is a nested map from
     * VideoPermissions.toMap.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "audio" to audioPermission.name,
            "video" to video.toMap(),
            "screenshare" to screenshare.name,
        )
    }
}
