/*
 * Records whether a participant may accept waiting-room requests and which waiting-room behaviour
 * applies, built from a v1 user preset or a participant preset.
 */
package app.models

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.WaitingRoomType

data class WaitingRoomPermissions (
    val canAcceptRequests: Boolean,
    val behaviour: WaitingRoomType
){
    /**
     * behaviour is stored by enum name, so the map holds only strings and booleans.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "canAcceptRequests" to canAcceptRequests,
            "behaviour" to behaviour.name
        )
    }
    companion object {
        fun fromV1(userPresetData: UserPresetDataWrapper): WaitingRoomPermissions{
            this.run {
                if (userPresetData.data?.preset?.permissions != null) {
                    // A missing acceptWaitingRequests defaults to false, while the typed
                    // waitingRoomType is passed through unchanged.
                    return WaitingRoomPermissions(
                        canAcceptRequests = userPresetData.data.preset.permissions.acceptWaitingRequests ?: false,
                        behaviour = userPresetData.data.preset.permissions.waitingRoomType
                    )
                } else {
                    throw IllegalArgumentException("not sufficent data to build waiting permissions from v1 api")
                }
            }
        }

        fun fromPreset(participantPreset: ParticipantPreset): WaitingRoomPermissions {
            // The preset's waitingRoomType string must exactly match a WaitingRoomType name,
            // otherwise valueOf throws IllegalArgumentException.
            return WaitingRoomPermissions(
                canAcceptRequests = participantPreset.permissions.acceptWaitingRequests,
                behaviour = WaitingRoomType.valueOf(participantPreset.permissions.waitingRoomType)
            )
        }
    }
}
