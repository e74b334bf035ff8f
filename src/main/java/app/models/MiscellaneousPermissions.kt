/*
 * Holds participant flags that belong to neither the media nor the host group: display-name
 * editing, hidden and recorder status, spotlight, and stage settings. Construction is handed to
 * two mapper classes, one for v1 permission models and one for participant presets, so the rules
 * that derive each field live in those mappers. Two fields are private, which leaves toMap,
 * toString and equals as the only code that reads them.
 */
package app.models

import app.mappers.ParticipantPresetMapper
import app.mappers.UserPresetPermissionsMapper
import app.meeting.model.PermissionState
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetPermissionsModel

class MiscellaneousPermissions(
    private val canEditDisplayName: Boolean,
    val hiddenParticipant: Boolean,
    val recorder: Boolean,
    private val recorderType: ParticipantRole,
    val canSpotLight: Boolean,
    val stageEnabled: Boolean,
    val stageAccess: PermissionState,
) {
    companion object Factory {
        /**
         * Takes the permissions model itself rather than the whole user preset wrapper, so callers
         * must unwrap data and preset before calling.
         */
        fun fromV1Permissions(v1PresetPermissions: UserPresetPermissionsModel): MiscellaneousPermissions {
            return UserPresetPermissionsMapper(v1PresetPermissions).toMiscellaneousPermissions()
        }

        fun fromParticipantPreset(v2Preset: ParticipantPreset): MiscellaneousPermissions {
            return ParticipantPresetMapper(v2Preset).toMiscellaneousPermissions()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MiscellaneousPermissions) return false
        if (canEditDisplayName != other.canEditDisplayName) return false
        if (hiddenParticipant != other.hiddenParticipant) return false
        if (recorder != other.recorder) return false
        if (recorderType != other.recorderType) return false
        if (canSpotLight != other.canSpotLight) return false
        if (stageEnabled != other.stageEnabled) return false
        if (stageAccess != other.stageAccess) return false
        return true
    }

    /**
     * The map renames two fields, hiddenParticipant to "isHiddenParticipant" and recorder to
     * "isRecorder"; recorderType and stageAccess are written by name, and the other fields as
     * Booleans.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "canEditDisplayName" to canEditDisplayName,
            "isHiddenParticipant" to hiddenParticipant,
            "isRecorder" to recorder,
            "recorderType" to recorderType.name,
            "canSpotLight" to canSpotLight,
            "stageEnabled" to stageEnabled,
            "stageAccess" to stageAccess.name,
        )
    }

    /**
     * Hashes the same seven fields that equals compares, in declaration order, so equal instances
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = canEditDisplayName.hashCode()
        result = 31 * result + hiddenParticipant.hashCode()
        result = 31 * result + recorder.hashCode()
        result = 31 * result + recorderType.hashCode()
        result = 31 * result + canSpotLight.hashCode()
        result = 31 * result + stageEnabled.hashCode()
        result = 31 * result + stageAccess.hashCode()
        return result
    }

    override fun toString(): String {
        return "MiscellaneousPermissions(" +
            "canEditDisplayName=$canEditDisplayName, " +
            "isHiddenParticipant=$hiddenParticipant, " +
            "isRecorder=$recorder, " +
            "recorderType=$recorderType, " +
            "canSpotLight=$canSpotLight, " +
            "stageEnabled=$stageEnabled, " +
            "stageAccess=$stageAccess)"
    }
}
