// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): what it keeps while it runs. Rooms with their peers (each peer with its socket-service
// session and room-node client), recording and livestream per room, uploaded chat files, and the
// logs, call stats, flag and location requests it received.
package server

import com.corundumstudio.socketio.SocketIOClient
import io.ktor.websocket.Frame
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.channels.SendChannel
import kotlinx.serialization.json.JsonElement
import socket.SocketMessage

class MeetingState(val data: MeetingData) {
    val rooms: List<RoomState> = data.rooms.map { RoomState(it) }

    /** Uploaded chat files by key: content type and bytes. */
    val uploads = ConcurrentHashMap<String, Pair<String?, ByteArray>>()
    val logBatches = CopyOnWriteArrayList<JsonElement>()
    val statsBatches = CopyOnWriteArrayList<JsonElement>()
    val flagRequests = CopyOnWriteArrayList<JsonElement>()
    val locationRequests = CopyOnWriteArrayList<String>()
    /** Plugin tokens handed out, with the plugin, room and peer they were asked for. */
    val pluginTokens = ConcurrentHashMap<String, Triple<String, String, String>>()

    class Member(val room: RoomState, val participant: ParticipantSpec, val preset: PresetSpec)

    fun byToken(token: String?): Member? = rooms.firstNotNullOfOrNull { room ->
        room.spec.participants.find { it.token == token }?.let { Member(room, it, data.preset(it.preset)) }
    }

    fun roomByMeetingId(meetingId: String) = rooms.find { it.spec.meetingId == meetingId }
}

class RoomState(val spec: RoomSpec) {
    private val peers = LinkedHashMap<String, PeerState>()
    var recordingId: String? = null
    var livestreamId: String? = null

    /** The peer with this id, made on its first channel. */
    @Synchronized
    fun peer(peerId: String, member: MeetingState.Member) =
        peers.getOrPut(peerId) { PeerState(peerId, member.participant, member.preset, this) }

    @Synchronized
    fun find(peerId: String) = peers[peerId]

    @Synchronized
    fun peers() = peers.values.toList()

    /** Drops the peer once neither channel holds it. */
    @Synchronized
    fun release(peer: PeerState) {
        if (peer.socket == null && peer.roomNode == null) peers.remove(peer.peerId)
    }

    @Synchronized
    fun startRecording(): String? = if (recordingId != null) null else UUID.randomUUID().toString().also { recordingId = it }

    @Synchronized
    fun stopRecording(id: String): Boolean = (recordingId == id).also { if (it) recordingId = null }
}

class PeerState(val peerId: String, val participant: ParticipantSpec, val preset: PresetSpec, val room: RoomState) {
    var displayName = participant.name
    /** The socket-service session's outgoing frames, while its WebSocket is open. */
    @Volatile var socket: SendChannel<Frame>? = null
    @Volatile var roomNode: SocketIOClient? = null
    /** Joined on the socket service (room JOIN_ROOM), in its media room (SELF_JOIN_COMPLETE), on the room node (joinRoom). */
    @Volatile var joined = false
    @Volatile var mediaJoined = false
    @Volatile var roomNodeJoined = false

    fun send(message: SocketMessage) {
        socket?.trySend(Frame.Binary(true, SocketMessage.ADAPTER.encode(message)))
    }

    fun emit(event: String, envelope: String) {
        roomNode?.sendEvent(event, envelope)
    }
}
