package base

import meeting.listener.MeetingEventListener
import socket.outbound.Message

/**
 * Every callback defaults to a no-op, so implementers override only what they need.
 */
interface RoomListener: MeetingEventListener {

    /** The socket is (re)opened; SocketController emits it. */
    fun onPeerLeft() {}
    /** Sent before the sockets are rebuilt with a new peer id. */
    fun onReconnected() {}

    /** The waiting room refused self. */
    fun onPeerJoined() {}
    /** The waiting room let self in: the room resets, then starts. */
    fun onDisconnected() {}
    fun onLiveStreamChanged() {}

    /** Stage changes that move self's media: webinar join / leave, livestream leave. */
    fun onRoomEnded() {}
    fun onAudioMuted() {}
    fun onRecordingChanged() {}

    fun onJoinRoomModel(webSocketJoinRoomModel: Message) {}

    fun onRoomJoined() {}
    fun onRoomLeft() {}
}
