package dyte.socket.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Presence of a room-node peer: a participant has joined; a recorder is present in the room
 * without taking part (the room-node recording counts these).
 */
@Serializable
enum class PeerStatus {
    @SerialName("joined")
    JOINED,

    @SerialName("waitlisted")
    WAITLISTED,

    @SerialName("left")
    LEFT,

    @SerialName("present")
    PRESENT,
    ;

    fun isPresent(): Boolean = this == PRESENT
}
