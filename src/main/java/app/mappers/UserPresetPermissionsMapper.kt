package app.mappers

import app.meeting.model.PermissionState
import app.models.MiscellaneousPermissions
import app.models.ParticipantRole
import io.evbenor.core.network.models.UserPresetPermissionsModel

/**
 * An unset v1 flag counts as false and an unset recorder type as NONE. v1 presets carry no stage,
 * so stage is always disabled and not allowed.
 */
internal class UserPresetPermissionsMapper(private val permissions: UserPresetPermissionsModel) {
    fun toMiscellaneousPermissions(): MiscellaneousPermissions {
        val recorderType = permissions.recorderType?.let { ParticipantRole.valueOf(it) } ?: ParticipantRole.NONE
        return MiscellaneousPermissions(
            canEditDisplayName = permissions.canEditDisplayName ?: false,
            hiddenParticipant = permissions.hiddenParticipant ?: false,
            recorder = recorderType != ParticipantRole.NONE,
            recorderType = recorderType,
            canSpotLight = permissions.canSpotlight ?: false,
            stageEnabled = false,
            stageAccess = PermissionState.NOT_ALLOWED,
        )
    }
}
