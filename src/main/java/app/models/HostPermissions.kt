/*
 * Describes which moderator actions a participant may perform, and builds that set from either a
 * v1 user preset or a participant preset. The v1 factory requires a permissions block and treats
 * every missing flag as false, while the participant-preset factory reads the flags directly with
 * no fallback. toMap exposes the seven flags under string keys for callers that need a plain map,
 * and equality and hashing cover all seven.
 */
package app.models

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

class HostPermissions(
    val canKickParticipant: Boolean,
    val canMuteAudio: Boolean,
    val canMuteVideo: Boolean,
    val canPinParticipant: Boolean,
    val canTriggerRecording: Boolean,
    val canAcceptRequests: Boolean,
    val canAcceptStageRequests: Boolean,
) {
    companion object Factory {
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): HostPermissions {
            // Throws IllegalArgumentException when data, preset or permissions is null; once that
            // block exists, a null in any single flag is not an error and falls back to false
            // below.
            val permissions = userPresetData.data?.preset?.permissions
                ?: throw IllegalArgumentException("not sufficient data to build host permissions from v1 api")

            // Each `?: false` turns an absent v1 flag into a denial; for example, a preset whose
            // canRecord is null yields canTriggerRecording = false.
            val canMuteAudio: Boolean =
                permissions.canDisableParticipantAudio ?: false
            val canMuteVideo: Boolean =
                permissions.canDisableParticipantVideo ?: false
            val canKick: Boolean =
                permissions.kickParticipant ?: false
            val canPinParticipant: Boolean =
                permissions.pinParticipant ?: false
            val canTriggerRecording: Boolean =
                permissions.canRecord ?: false
            val canAcceptRequests: Boolean =
                permissions.acceptWaitingRequests ?: false
            val canAcceptStageRequests: Boolean =
                permissions.acceptPresentRequests ?: false

            // The constructor's first parameter is canKickParticipant, so canKick is passed first
            // even though it was computed third; this order must follow the constructor, not the
            // order of the locals.
            return HostPermissions(
                canKick,
                canMuteAudio,
                canMuteVideo,
                canPinParticipant,
                canTriggerRecording,
                canAcceptRequests,
                canAcceptStageRequests,
            )
        }

        fun fromParticipantPreset(participantPreset: ParticipantPreset): HostPermissions {
            // The preset's disableParticipantAudio flag becomes canMuteAudio, and the video flag
            // on the next line follows the same pattern.
            val canMuteAudio: Boolean = participantPreset.permissions.disableParticipantAudio
            val canMuteVideo: Boolean = participantPreset.permissions.disableParticipantVideo
            val canKick: Boolean = participantPreset.permissions.kickParticipant
            val canPinParticipant: Boolean = participantPreset.permissions.pinParticipant
            val canTriggerRecording: Boolean = participantPreset.permissions.canRecord
            val canAcceptRequests: Boolean = participantPreset.permissions.acceptWaitingRequests
            // In this preset shape the stage-request flag comes from canAcceptProductionRequests,
            // whereas the v1 path takes it from acceptPresentRequests.
            val canAcceptStageRequests: Boolean =
                participantPreset.permissions.canAcceptProductionRequests

            return HostPermissions(
                canKick,
                canMuteAudio,
                canMuteVideo,
                canPinParticipant,
                canTriggerRecording,
                canAcceptRequests,
                canAcceptStageRequests,
            )
        }
    }

    /**
     * Keys match the property names, and the map holds the Boolean values themselves rather than
     * strings.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "canMuteAudio" to canMuteAudio,
            "canMuteVideo" to canMuteVideo,
            "canKickParticipant" to canKickParticipant,
            "canPinParticipant" to canPinParticipant,
            "canTriggerRecording" to canTriggerRecording,
            "canAcceptRequests" to canAcceptRequests,
            "canAcceptStageRequests" to canAcceptStageRequests,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HostPermissions) return false
        if (canKickParticipant != other.canKickParticipant) return false
        if (canMuteAudio != other.canMuteAudio) return false
        if (canMuteVideo != other.canMuteVideo) return false
        if (canPinParticipant != other.canPinParticipant) return false
        if (canTriggerRecording != other.canTriggerRecording) return false
        if (canAcceptRequests != other.canAcceptRequests) return false
        if (canAcceptStageRequests != other.canAcceptStageRequests) return false
        return true
    }

    /**
     * Folds the seven flags in constructor order with a multiplier of 31; Int overflow just wraps,
     * which does not affect hashing.
     */
    override fun hashCode(): Int {
        var result = canKickParticipant.hashCode()
        result = 31 * result + canMuteAudio.hashCode()
        result = 31 * result + canMuteVideo.hashCode()
        result = 31 * result + canPinParticipant.hashCode()
        result = 31 * result + canTriggerRecording.hashCode()
        result = 31 * result + canAcceptRequests.hashCode()
        result = 31 * result + canAcceptStageRequests.hashCode()
        return result
    }

    override fun toString(): String {
        return "HostPermissions(" +
            "canKickParticipant=$canKickParticipant, " +
            "canMuteAudio=$canMuteAudio, " +
            "canMuteVideo=$canMuteVideo, " +
            "canPinParticipant=$canPinParticipant, " +
            "canTriggerRecording=$canTriggerRecording, " +
            "canAcceptRequests=$canAcceptRequests, " +
            "canAcceptStageRequests=$canAcceptStageRequests)"
    }
}
