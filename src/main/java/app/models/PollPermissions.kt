/*
 * Holds three poll rights (create, vote and view) and offers two ways to build them from network
 * data. fromV1 needs the nested permissions object and defaults each flag to false when the polls
 * section or the field is absent. fromPreset copies the flags straight from a preset. asMap,
 * equals, hashCode and toString all cover the same three flags.
 */
package app.models

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

class PollPermissions(
    private val canCreate: Boolean,
    private val canVote: Boolean,
    private val canView: Boolean,
) {
    fun getCanCreate(): Boolean {
        return canCreate
    }

    fun getCanVote(): Boolean {
        return canVote
    }

    fun getCanView(): Boolean {
        return canView
    }

    /**
     * Keys are inserted in create, view, vote order, unlike the constructor's create, vote, view
     * order; mapOf keeps insertion order when iterated.
     */
    fun asMap(): Map<String, Any?> {
        return mapOf<String, Any?>(
            "canCreate" to canCreate,
            "canView" to canView,
            "canVote" to canVote,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PollPermissions) return false

        if (canCreate != other.canCreate) return false
        if (canVote != other.canVote) return false
        return canView == other.canView
    }

    override fun hashCode(): Int {
        var result = canCreate.hashCode()
        result = 31 * result + canVote.hashCode()
        result = 31 * result + canView.hashCode()
        return result
    }

    override fun toString(): String {
        return "PollPermissions(canCreate=$canCreate, canVote=$canVote, canView=$canView)"
    }

    companion object Factory {
        fun fromV1(userPresetData: UserPresetDataWrapper): PollPermissions {
            // If permissions exists but polls is null, all three flags are false; for example, a
            // preset with only chat permissions yields a PollPermissions that denies everything.
            if (userPresetData.data?.preset?.permissions != null) {
                return PollPermissions(
                    userPresetData.data.preset.permissions.polls?.canCreate ?: false,
                    userPresetData.data.preset.permissions.polls?.canVote ?: false,
                    userPresetData.data.preset.permissions.polls?.canView ?: false,
                )
            }
            // A missing data, preset or permissions object is rejected as insufficient v1 data
            // rather than defaulted.
            throw IllegalArgumentException("not sufficient data to build polls permissions from v1 api")
        }

        /**
         * Create a new PollPermissions from a preset
         */
        fun fromPreset(participantPreset: ParticipantPreset): PollPermissions {
            return PollPermissions(
                participantPreset.permissions.polls.canCreate,
                participantPreset.permissions.polls.canVote,
                participantPreset.permissions.polls.canView,
            )
        }
    }
}
