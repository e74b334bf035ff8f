/*
 * Holds a meeting's auth token, config and base URL, plus mutable peer ids, names and join state
 * set after construction. Equality, hashing and the string form use only the three constructor
 * values.
 */
package controllers

class MeetingInfo2(
    val authToken: String,
    val config: MeetingConfig,
    val baseUrl: String,
) {

    var localPeerId: String? = null
    var remotePeerId: String? = null
    var localName: String? = null
    var remoteName: String? = null
    var isJoined: Boolean = false

    private var meetingType: String = "GROUP_CALL"


    // Local peer id once joined, otherwise the remote name; never null.
    val activeId: String
        get() {
            return (if (isJoined) localPeerId else remoteName) ?: ""
        }

    /**
     * Peer ids, names, isJoined and meetingType are left out, so two instances stay equal as their
     * join state changes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingInfo2) return false

        if (authToken != other.authToken) return false
        if (config != other.config) return false
        if (baseUrl != other.baseUrl) return false

        return true
    }

    /**
     * Folds the same three fields as equals with the multiplier 31, so the hash stays stable while
     * the mutable fields change.
     */
    override fun hashCode(): Int {
        var result = authToken.hashCode()
        result = 31 * result + config.hashCode()
        result = 31 * result + baseUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "MeetingInfo(authToken=$authToken, config=$config, baseUrl=$baseUrl)"
    }
}
