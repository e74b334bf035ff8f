package dyte.socket.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Presence of a room-node peer.
 */
@Serializable
enum class PeerStatus {
    @SerialName("joined")
    JOINED,

    @SerialName("waitlisted")
    WAITLISTED,

    @SerialName("left")
    LEFT,
    ;

    fun isPresent(): Boolean = this == JOINED
}
