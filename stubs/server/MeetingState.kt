// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): what it keeps while it runs. Rooms with their peers (each peer with its socket-service
// session and room-node client, its stage status and waiting-room state), and per room the
// recording and livestream, chat history, polls with their votes, active plugins and plugin
// stores, the pinned peer and the spotlighted tab; uploaded chat files, and the logs, call stats,
// flag and location requests it received.
package server

import com.corundumstudio.socketio.SocketIOClient
import io.ktor.websocket.Frame
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.channels.SendChannel
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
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

/** A change of a room's recording or livestream, which the signalling channels push to its peers. */
sealed class RoomChange {
    class Recording(val id: String?) : RoomChange()
    class Livestream(val id: String?) : RoomChange()
}

class RoomState(val spec: RoomSpec) {
    private val peers = LinkedHashMap<String, PeerState>()

    /** Told of every recording and livestream change, whoever makes it (REST). */
    val changes = CopyOnWriteArrayList<(RoomState, RoomChange) -> Unit>()

    var recordingId: String? = null
        set(value) {
            val old = field
            field = value
            if (old != value) changes.forEach { it(this, RoomChange.Recording(value)) }
        }
    var livestreamId: String? = null
        set(value) {
            val old = field
            field = value
            if (old != value) changes.forEach { it(this, RoomChange.Livestream(value)) }
        }

    /** Chat messages in the order they were sent (room messages and private ones). */
    val chat = CopyOnWriteArrayList<ChatEntry>()
    /** Polls by id, in the order they were made. */
    val polls = LinkedHashMap<String, PollState>()
    /** Active plugins: plugin id to the user id that enabled it. */
    val activePlugins = LinkedHashMap<String, String>()
    /** Plugin stores: plugin id, store name, key to item. */
    val pluginStores = HashMap<String, HashMap<String, LinkedHashMap<String, StoreItem>>>()
    /** User ids the host let in from the waiting room. */
    val admittedUsers: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Peer ids a host removed; they join no more (the client comes back with a new peer id). */
    val kickedPeerIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile var pinnedPeerId: String? = null
    /** The last spotlight assertion (the active tab) and the user who sent it. */
    @Volatile var activeTab: JsonElement? = null
    @Volatile var activeTabUserId: String? = null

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

    /** Whether a participant with this preset waits in the waiting room until a host lets it in. */
    fun mustWait(peer: PeerState) = peer.preset.waitingRoom && !peer.preset.host && peer.participant.id !in admittedUsers
}

/** Stage status of a peer (webinar / livestream rooms). */
enum class Stage { OFF, REQUESTED, APPROVED, ON }

class PeerState(val peerId: String, val participant: ParticipantSpec, val preset: PresetSpec, val room: RoomState) {
    var displayName = participant.name
    /** The socket-service session's outgoing frames, while its WebSocket is open. */
    @Volatile var socket: SendChannel<Frame>? = null
    @Volatile var roomNode: SocketIOClient? = null
    /** Joined on the socket service (room JOIN_ROOM), in its media room (SELF_JOIN_COMPLETE), on the room node (joinRoom). */
    @Volatile var joined = false
    @Volatile var mediaJoined = false
    @Volatile var roomNodeJoined = false
    /** Waiting in the waiting room (asked to join, not yet let in or refused). */
    @Volatile var waitlisted = false
    @Volatile var stage = Stage.OFF
    @Volatile var audioMuted = true
    /** Set when a host removed the peer; a kicked peer id joins no more. */
    var kicked: Boolean
        get() = peerId in room.kickedPeerIds
        set(value) {
            if (value) room.kickedPeerIds += peerId else room.kickedPeerIds -= peerId
        }

    val userId get() = participant.id

    fun send(message: SocketMessage) {
        socket?.trySend(Frame.Binary(true, SocketMessage.ADAPTER.encode(message)))
    }

    fun emit(event: String, envelope: String) {
        roomNode?.sendEvent(event, envelope)
    }
}

/**
 * One chat message. type: 0 text (text), 1 image (link), 2 file (name, link, size); peerIds names
 * the recipients of a private message (empty for the room).
 */
class ChatEntry(
    val id: String,
    val type: Int,
    val userId: String,
    val peerId: String,
    val displayName: String,
    val text: String?,
    val link: String?,
    val name: String?,
    val size: Long?,
    val time: Long,
    val peerIds: List<String>,
) {
    /** Whether this peer may see the message. */
    fun visibleTo(peer: PeerState) = peerIds.isEmpty() || peer.peerId in peerIds || peer.peerId == peerId
}

/** A poll and its votes: option index to the voters (user id, name), one vote per user. */
class PollState(
    val id: String,
    val question: String,
    val options: List<String>,
    val anonymous: Boolean,
    val hideVotes: Boolean,
    val createdBy: String,
    val createdByUserId: String,
) {
    val votes: List<MutableList<Pair<String, String>>> = options.map { mutableListOf() }

    /** Counts the vote; false for an unknown option or a user who already voted. */
    @Synchronized
    fun vote(index: Int, userId: String, name: String): Boolean {
        if (index !in options.indices || votes.any { option -> option.any { it.first == userId } }) return false
        votes[index] += userId to name
        return true
    }
}

/** One plugin store entry: when and by whom it was written, and its JSON payload. */
class StoreItem(val timestamp: String, val peerId: String, val key: String, val payload: JsonElement)

val EMPTY_OBJECT = JsonObject(emptyMap())
