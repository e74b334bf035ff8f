/*
 * Holds the single livestream flag for a participant. The v1 factory ignores its input and always
 * gives false, so the flag can only be true when it comes from a participant preset. The field is
 * private, so toMap is the only public way to read it.
 */
package app.models

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

class LiveStreamPermissions(
    private val canLivestream: Boolean,
) {
    companion object Factory {
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): LiveStreamPermissions {
            return LiveStreamPermissions(canLivestream = false)
        }

        fun fromParticipantPreset(participantPreset: ParticipantPreset): LiveStreamPermissions {
            return LiveStreamPermissions(
                participantPreset.permissions.canLiveStream,
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveStreamPermissions) return false
        return canLivestream == other.canLivestream
    }

    override fun hashCode(): Int {
        return canLivestream.hashCode()
    }

    override fun toString(): String {
        return "LiveStreamPermissions(canLiveStream=$canLivestream)"
    }

    /**
     * The map key is "canLivestream", which differs in case from the "canLiveStream" label in
     * toString, so callers reading the map must use this spelling.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "canLivestream" to canLivestream,
        )
    }
}
