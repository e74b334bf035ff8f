/*
 * Holds at most one RoomJoinedListener and forwards room-join callbacks to it; with none set, the
 * callback does nothing.
 */
package app.plugin2

import base.RoomListener

class RoomJoinListenerHolder : RoomJoinListenerStore, RoomListener {
    private var listener: RoomJoinedListener? = null

    override fun onRoomJoined() {
        listener?.onRoomJoined()
    }

    override fun clearListener() {
        listener = null
    }

    /**
     * Replaces any previously set listener.
     */
    override fun setListener(listener: RoomJoinedListener) {
        this.listener = listener
    }
}
