/*
 * Room events sent to collectors; a join carries the joining peer's details.
 */
package app.room

sealed interface RoomEvent {
    data class JoinRoom(val peerInfo: RoomPeerInfo) : RoomEvent
}
