/*
 * Describes whether a participant may produce video, along with the quality and frame rate to use.
 * It is built from either a v1 user preset or a participant preset, and toMap flattens it.
 */
package app.models

import app.meeting.model.PermissionState
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class VideoPermissions(
    val permission: PermissionState,
    val quality: String,
    val frameRate: Int
) {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "permission" to permission.name,
            "quality" to quality,
            "frameRate" to frameRate,
        )
    }

    companion object {
        fun fromV1(userPresetData: UserPresetDataWrapper): VideoPermissions{
            this.run {
                if (userPresetData.data?.preset?.permissions != null) {
                    return VideoPermissions(
                        permission = when(userPresetData.data.preset.permissions.produce?.video?.allow == true){
                            true -> PermissionState.ALLOWED
                            else -> PermissionState.NOT_ALLOWED
                        },
                        quality = userPresetData.data.preset.permissions.produce?.video?.quality?: "720p",
                        frameRate = userPresetData.data.preset.permissions.produce?.video?.frameRate?: 30
                    )
                } else {
                    throw IllegalArgumentException(
                        "not sufficient data to build video permissions from v1 api"
                    )
                }
            }
        }

        /**
         * valueOf throws IllegalArgumentException unless canProduce exactly matches a
         * PermissionState name. Quality and frame rate are fixed at "720p" and 30 on this path.
         */
        fun fromPreset(participantPreset: ParticipantPreset): VideoPermissions {
            return VideoPermissions(
                permission = PermissionState.valueOf(participantPreset.permissions.media.video.canProduce),
                quality = "720p",
                frameRate = 30
            )
        }
    }
}
