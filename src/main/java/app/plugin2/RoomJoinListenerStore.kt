/*
 * Registers and clears a receiver for room-join callbacks.
 */
package app.plugin2

interface RoomJoinListenerStore {
    fun setListener(listener: RoomJoinedListener)
    fun clearListener()
}
