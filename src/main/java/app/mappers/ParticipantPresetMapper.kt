/*
 * Turns a participant preset's permissions into MiscellaneousPermissions. The flags are copied
 * straight across, and the recorder type and stage access strings become enum constants by exact
 * constant name.
 */
package app.mappers

import app.meeting.model.PermissionState
import app.models.MiscellaneousPermissions
import app.models.ParticipantRole
import io.evbenor.core.network.models.ParticipantPreset

/**
 * valueOf throws IllegalArgumentException when recorder_type or stage_access names no constant.
 */
internal class ParticipantPresetMapper(private val preset: ParticipantPreset) {
    fun toMiscellaneousPermissions(): MiscellaneousPermissions {
        // The recorder flag is not read from the preset but derived from this: any recorder type
        // but NONE gives true, so "NONE" yields recorder false.
        val recorderType = ParticipantRole.valueOf(preset.permissions.recorderType)
        return MiscellaneousPermissions(
            canEditDisplayName = preset.permissions.canEditDisplayName,
            hiddenParticipant = preset.permissions.hiddenParticipant,
            recorder = recorderType != ParticipantRole.NONE,
            recorderType = recorderType,
            canSpotLight = preset.permissions.canSpotlight,
            stageEnabled = preset.permissions.stageEnabled,
            stageAccess = PermissionState.valueOf(preset.permissions.stageAccess),
        )
    }
}
