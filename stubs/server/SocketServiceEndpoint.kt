// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): the socket service, a WebSocket at wss://socket-edge.<baseDomain>/ws?roomID=&peerID=
// &authToken=&useMediaV2=&ping=. Binary frames carry socket.SocketMessage (event code, id, payload,
// metadata); a reply echoes the request's event and id, pushes to the other peers carry no id.
// With ping=true the server sends the text heartbeat "2" and the client answers "3". Handlers are
// kept by event code (id.SignalingProtocol); later parts add theirs with on(code) { peer, payload -> }
// or, when they need the request's id, onRequest(code) { request -> }. A peer of a waiting-room
// preset that joins waits (its JOIN_ROOM reply says waitlisted) until a host lets it in; a kicked
// peer id joins no more.
package server

import id.SignalingProtocol.MediaRequestType
import id.SignalingProtocol.RoomRequestType
import io.ktor.server.routing.Route
import io.ktor.server.routing.host
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import media.edge.GetRoomStateResponse
import media.edge.PeerJoinBroadcastResponse
import media.edge.PeerJoinCompleteResponse
import media.edge.PeerJoinRequest
import media.edge.PeerLeaveBroadcastResponse
import media.edge.PeerLeaveResponse
import media.edge.RoomParticipants
import okio.ByteString.Companion.toByteString
import socket.SocketMessage
import socket.room.GetPeerInfoRequest
import socket.room.JoinRoomRequest
import socket.room.Peer
import socket.room.PeerFlags
import socket.room.PeerInfoResponse
import socket.room.RoomPeersInfoResponse

/** Answers one request; a null result sends no reply, an empty one a reply without payload. */
typealias SocketHandler = (peer: PeerState, payload: ByteArray) -> ByteArray?

/** One request as it came: the peer, event code, the request's id and its payload. */
class SocketRequest(val peer: PeerState, val event: Int, val messageId: String?, val payload: ByteArray)

class SocketServiceEndpoint(private val state: MeetingState, private val heartbeatMillis: Long) {
    private val handlers = HashMap<Int, (SocketRequest) -> ByteArray?>()

    fun on(event: Int, handler: SocketHandler) {
        handlers[event] = { handler(it.peer, it.payload) }
    }

    fun onRequest(event: Int, handler: (SocketRequest) -> ByteArray?) {
        handlers[event] = handler
    }

    fun route(route: Route) = route.host(state.data.socketEdgeHost) {
        webSocket("/ws") { session(this) }
    }

    private suspend fun session(ws: DefaultWebSocketServerSession) {
        val query = ws.call.request.queryParameters
        val member = state.byToken(query["authToken"])
        val peerId = query["peerID"]
        if (member == null || peerId.isNullOrBlank() || query["roomID"] !in listOf(member.room.spec.name, member.room.spec.meetingId)) {
            return ws.close(CloseReason(4001, "Unknown auth token, peer or room"))
        }
        val peer = member.room.peer(peerId, member)
        val out = Channel<Frame>(Channel.UNLIMITED)
        peer.socket?.close()
        peer.socket = out
        println("socket service: ${member.participant.name} connected as $peerId to ${member.room.spec.name} (useMediaV2=${query["useMediaV2"]})")
        val writer = ws.launch { for (frame in out) ws.send(frame) }
        val heartbeat = if (query["ping"] == "true") ws.launch {
            while (true) {
                delay(heartbeatMillis)
                out.send(Frame.Text("2"))
            }
        } else null
        try {
            for (frame in ws.incoming) {
                when (frame) {
                    is Frame.Binary -> handle(peer, SocketMessage.ADAPTER.decode(frame.readBytes()))
                    is Frame.Text -> if (frame.readText() != "3") println("socket service: unexpected text from $peerId")
                    else -> Unit
                }
            }
        } finally {
            heartbeat?.cancel()
            writer.cancel()
            if (peer.socket === out) {
                peer.socket = null
                peer.joined = false
                leaveMedia(peer)
                leftRoom(peer)
                member.room.release(peer)
                ssPeerCountChanged(member.room)
            }
            println("socket service: $peerId disconnected")
        }
    }

    private fun handle(peer: PeerState, message: SocketMessage) {
        val handler = handlers[message.event]
            ?: return println("socket service: no handler for event ${message.event} from ${peer.peerId}")
        val reply = handler(SocketRequest(peer, message.event, message.messageId, message.payload?.toByteArray() ?: ByteArray(0))) ?: return
        peer.send(SocketMessage(event = message.event, messageId = message.messageId, payload = reply.toByteString()))
    }

    private fun push(to: List<PeerState>, event: Int, payload: ByteArray) =
        to.forEach { it.send(SocketMessage(event = event, payload = payload.toByteString())) }

    /** Leaves the media room and tells the media peers; also used when a host kicks the peer. */
    fun leaveMedia(peer: PeerState) {
        if (!peer.mediaJoined) return
        peer.mediaJoined = false
        push(peer.room.peers().filter { it.mediaJoined }, MediaRequestType.PEER_LEAVE_BROADCAST.code,
            PeerLeaveBroadcastResponse(participantId = peer.peerId).encode())
    }

    init {
        // Room join and presence.
        on(RoomRequestType.JOIN_ROOM.code) { peer, payload ->
            JoinRoomRequest.ADAPTER.decode(payload).peer?.displayName?.takeIf { it.isNotBlank() }?.let { peer.displayName = it }
            if (peer.kicked) return@on PeerInfoResponse().encode()
            if (peer.room.mustWait(peer)) {
                peer.waitlisted = true
                ssWaitlistChanged(peer.room)
                return@on PeerInfoResponse(peer = peer.toProto()).encode()
            }
            peer.waitlisted = false
            peer.joined = true
            val info = PeerInfoResponse(peer = peer.toProto()).encode()
            push(peer.room.peers().filter { it !== peer && it.joined }, RoomRequestType.JOIN_ROOM.code, info)
            ssPeerCountChanged(peer.room)
            info
        }
        on(RoomRequestType.GET_PEER_INFO.code) { peer, payload ->
            PeerInfoResponse(peer = peer.room.find(GetPeerInfoRequest.ADAPTER.decode(payload).peerId)?.toProto()).encode()
        }
        on(RoomRequestType.GET_ROOM_PEERS_INFO.code) { peer, _ ->
            RoomPeersInfoResponse(peers = peer.room.peers().filter { it.joined }.map { it.toProto() }).encode()
        }

        // The media room: join, join complete (with the peers already in it), leave.
        on(MediaRequestType.JOIN_ROOM.code) { peer, payload ->
            PeerJoinRequest.ADAPTER.decode(payload).displayName?.takeIf { it.isNotBlank() }?.let { peer.displayName = it }
            ByteArray(0)
        }
        on(MediaRequestType.SELF_JOIN_COMPLETE.code) { peer, _ ->
            val room = peer.room
            val others = room.peers().filter { it !== peer && it.mediaJoined }
            peer.mediaJoined = true
            push(others, MediaRequestType.PEER_JOINED_BROADCAST.code, PeerJoinBroadcastResponse(participant = peer.toParticipant()).encode())
            PeerJoinCompleteResponse(
                roomState = GetRoomStateResponse(
                    display_title = room.spec.title,
                    room_uuid = room.spec.meetingId,
                    room_name = room.spec.name,
                    current_peer_id = peer.peerId,
                    isRecording = room.recordingId != null,
                ),
                participants = others.map { it.toParticipant() },
                maxPreferredStreams = MAX_VIDEO_MOBILE,
            ).encode()
        }
        on(MediaRequestType.LEAVE_ROOM.code) { peer, _ ->
            leaveMedia(peer)
            PeerLeaveResponse(closed = true).encode()
        }
    }
}

fun PeerState.toProto() = Peer(
    peerId = peerId,
    userId = participant.id,
    displayName = displayName,
    customParticipantId = participant.customId,
    presetId = preset.name,
    displayPictureUrl = participant.picture,
    stageType = stage.toStageType(),
    waitlisted = waitlisted,
    flags = PeerFlags(presetName = preset.name, recorderType = "NONE"),
)

fun PeerState.toParticipant() = RoomParticipants(peer_id = peerId, display_name = displayName, userId = participant.id)
