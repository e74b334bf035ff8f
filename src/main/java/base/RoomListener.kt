package base

import meeting.listener.MeetingEventListener
import socket.outbound.Message

/**
 * Every callback defaults to a no-op, so implementers override only what they need.
 */
interface RoomListener: MeetingEventListener {

    fun onConnecting() {}
    fun onConnected() {}
    fun onReconnecting() {}

    fun onMuteChanged() {}
    fun onVideoChanged() {}

    fun onJoinRoomModel(webSocketJoinRoomModel: Message) {}

    fun onScreenShareChanged() {}

    fun onRoomJoined() {}
    fun onRoomLeft() {}
}
