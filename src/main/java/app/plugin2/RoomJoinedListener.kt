/*
 * Callback a component implements to react when a room is joined.
 */
package app.plugin2

interface RoomJoinedListener {
    fun onRoomJoined()
}
