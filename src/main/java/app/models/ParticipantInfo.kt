/*
 * Holds one participant's identity fields together with the PresetInfo that carries their preset
 * settings, and builds them from network wrapper objects through one of two factories. fromV1
 * reads a user record plus a separate preset wrapper, while fromUserData reads both the
 * participant and the preset from a single wrapper. Both factories set email and scope to null and
 * set loggedIn, hiddenParticipant and isRecorder to false. Equality, hashing and the string form
 * cover every constructor field, including the nested presetInfo, so two instances match only when
 * their presets also match.
 */
package app.models

import io.evbenor.core.network.models.UserDataWrapper
import io.evbenor.core.network.models.UserDataWrapperV1
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * Only id and presetInfo are public properties; name, picture, clientSpecificId and organizationId
 * are read through getters, and email, loggedIn, scope, hiddenParticipant and isRecorder are read
 * only by equals, hashCode and toString.
 */
class ParticipantInfo(
    val id: String,
    private val name: String,
    private val email: String?,
    private val picture: String?,
    private val loggedIn: Boolean,
    private val clientSpecificId: String,
    private val organizationId: String,
    private val scope: String?,
    private val hiddenParticipant: Boolean,
    private val isRecorder: Boolean,
    val presetInfo: PresetInfo,
) {
    fun getName(): String {
        return name
    }

    fun getPicture(): String? {
        return picture
    }

    fun getClientSpecificId(): String {
        return clientSpecificId
    }

    fun getOrganizationId(): String {
        return organizationId
    }

    /**
     * Fields are compared in constructor order and the method returns false at the first
     * difference; nullable fields count as equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParticipantInfo) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (picture != other.picture) return false
        if (loggedIn != other.loggedIn) return false
        if (clientSpecificId != other.clientSpecificId) return false
        if (organizationId != other.organizationId) return false
        if (scope != other.scope) return false
        if (hiddenParticipant != other.hiddenParticipant) return false
        if (isRecorder != other.isRecorder) return false
        return presetInfo == other.presetInfo
    }

    /**
     * Folds the same fields that equals checks with the usual 31 multiplier, so equal objects give
     * equal hashes; a null field adds 0, and Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (picture?.hashCode() ?: 0)
        result = 31 * result + loggedIn.hashCode()
        result = 31 * result + clientSpecificId.hashCode()
        result = 31 * result + organizationId.hashCode()
        result = 31 * result + (scope?.hashCode() ?: 0)
        result = 31 * result + hiddenParticipant.hashCode()
        result = 31 * result + isRecorder.hashCode()
        result = 31 * result + presetInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParticipantInfo(id=$id, name=$name, email=$email, picture=$picture, loggedIn=$loggedIn, clientSpecificId=$clientSpecificId, organizationId=$organizationId, scope=$scope, hiddenParticipant=$hiddenParticipant, isRecorder=$isRecorder, presetInfo=$presetInfo)"
    }

    companion object Factory {
        /**
         * A missing user name becomes an empty string rather than an error, but the preset is
         * built first, so any exception from PresetInfo.fromV1, such as a wrapper with no preset,
         * stops construction.
         */
        internal fun fromV1(
            userData: UserDataWrapperV1,
            userPresetData: UserPresetDataWrapper,
        ): ParticipantInfo {
            val presetInfo = PresetInfo.fromV1(userPresetData)
            return ParticipantInfo(
                id = userData.user.id,
                name = userData.user.name ?: "",
                email = null,
                picture = userData.user.picture,
                loggedIn = false,
                clientSpecificId = userData.user.clientSpecificId,
                organizationId = userData.user.organizationId,
                scope = null,
                hiddenParticipant = false,
                isRecorder = false,
                presetInfo = presetInfo,
            )
        }

        internal fun fromUserData(userData: UserDataWrapper): ParticipantInfo {
            // Throws IllegalArgumentException when the wrapper carries no data, so this path never
            // builds a participant from an empty payload.
            requireNotNull(userData.data)
            // PresetInfo.fromPreset parses the waiting room name with WaitingRoomType.valueOf, so
            // an unknown name makes this factory throw as well.
            val presetInfo = PresetInfo.fromPreset(userData.data.preset)
            return ParticipantInfo(
                id = userData.data.participant.id,
                name = userData.data.participant.name ?: "",
                email = null,
                picture = userData.data.participant.picture,
                loggedIn = false,
                clientSpecificId = userData.data.participant.clientSpecificId,
                organizationId = userData.data.participant.organizationId,
                scope = null,
                hiddenParticipant = false,
                isRecorder = false,
                presetInfo = presetInfo,
            )
        }
    }
}
