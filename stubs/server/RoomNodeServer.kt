// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): the room node, a socket.io server (netty-socketio, Engine.IO 4) on loopback with TLS from
// the server's keystore, which the proxy reaches for roomnode.<baseDomain>. The client connects
// with ?roomURL=&peerId=&authToken=&version= and sends `event://send-message` with one string
// {"type": method, "payload": {...}}; the ack is one string {"type": "websocket/...", "payload": {...}}.
// Pushes go out as `event://server-simple-message` in the same envelope. Handlers are kept by
// method name; later parts add theirs with on(method) { peer, payload -> envelope(...) }, or with
// onAny(method) { peer, payload -> } for a payload that need not be an object (an array, a string).
// A peer of a waiting-room preset that joins waits until a host lets it in; a kicked peer id joins
// no more. The room state lists the active plugins as its participants ({peerId: plugin id,
// userId: who enabled it}), the way the client reads them.
package server

import com.corundumstudio.socketio.AuthorizationResult
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.HandshakeData
import com.corundumstudio.socketio.SocketIOServer
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Answers one request with the ack envelope. */
typealias RoomNodeHandler = (peer: PeerState, payload: JsonObject) -> String

const val SEND_MESSAGE = "event://send-message"
const val SERVER_MESSAGE = "event://server-simple-message"

fun envelope(type: String, payload: JsonObjectBuilder.() -> Unit) =
    buildJsonObject { put("type", type); putJsonObject("payload", payload) }.toString()

class RoomNodeServer(private val state: MeetingState, keyStore: File, port: Int) {
    private val handlers = HashMap<String, (PeerState, JsonElement?) -> String>()
    private val clients = ConcurrentHashMap<UUID, PeerState>()

    fun on(method: String, handler: RoomNodeHandler) {
        handlers[method] = { peer, payload -> handler(peer, payload as? JsonObject ?: JsonObject(emptyMap())) }
    }

    fun onAny(method: String, handler: (PeerState, JsonElement?) -> String) {
        handlers[method] = handler
    }

    private fun member(handshake: HandshakeData): MeetingState.Member? {
        fun param(name: String) = handshake.urlParams[name]?.firstOrNull()
        val member = state.byToken(param("authToken")) ?: return null
        return member.takeIf { param("peerId") != null && param("roomURL") in listOf(it.room.spec.name, it.room.spec.meetingId) }
    }

    private val server = SocketIOServer(Configuration().apply {
        hostname = "127.0.0.1"
        this.port = port
        setKeyStore(keyStore.inputStream())
        keyStorePassword = STORE_PASSWORD
        keyStoreFormat = "PKCS12"
        // A client that goes without closing (released while its handshake ran) is dropped in seconds.
        pingInterval = 2_000
        pingTimeout = 5_000
        setAuthorizationListener { AuthorizationResult(member(it) != null) }
    })

    init {
        server.addConnectListener { client ->
            val member = member(client.handshakeData)!!
            val peerId = client.handshakeData.urlParams["peerId"]!!.first()
            val peer = member.room.peer(peerId, member)
            peer.roomNode = client
            clients[client.sessionId] = peer
            println("room node: ${member.participant.name} connected as $peerId to ${member.room.spec.name}")
        }
        server.addDisconnectListener { client ->
            val peer = clients.remove(client.sessionId) ?: return@addDisconnectListener
            if (peer.roomNode?.sessionId != client.sessionId) return@addDisconnectListener
            peer.roomNode = null
            rnLeftRoom(peer)
            if (peer.roomNodeJoined) {
                peer.roomNodeJoined = false
                peer.room.peers().filter { it.roomNodeJoined }
                    .forEach { it.emit(SERVER_MESSAGE, envelope("websocket/peer-closed") { put("id", peer.peerId) }) }
            }
            peer.room.release(peer)
            println("room node: ${peer.peerId} disconnected")
        }
        server.addEventListener(SEND_MESSAGE, String::class.java) { client, data, ack ->
            val peer = clients[client.sessionId] ?: return@addEventListener
            val request = Json.parseToJsonElement(data).jsonObject
            val method = (request["type"] as? JsonPrimitive)?.content
            val handler = handlers[method]
            val reply = if (handler == null) {
                println("room node: no handler for $method from ${peer.peerId}")
                envelope("websocket/error") { put("success", false); put("message", "Unsupported method $method") }
            } else {
                handler(peer, request["payload"])
            }
            if (ack.isAckRequested) ack.sendAckData(reply)
        }

        on("joinRoom") { peer, payload ->
            (payload["displayName"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }?.let { peer.displayName = it }
            (payload["audioMuted"] as? JsonPrimitive)?.booleanOrNull?.let { peer.audioMuted = it }
            if (peer.kicked) return@on envelope("websocket/error") { put("success", false); put("message", "Removed from the meeting") }
            if (peer.room.mustWait(peer)) {
                if (!peer.waitlisted) {
                    peer.waitlisted = true
                    rnHosts(peer.room).forEach { it.push("websocket/waitlist-peer-added") { peer.waitlistJson(this) } }
                }
                return@on envelope("websocket/join-room") {
                    put("peers", JsonArray(emptyList()))
                    put("requestedPeers", JsonArray(emptyList()))
                    put("waitlist", JsonArray(emptyList()))
                }
            }
            peer.waitlisted = false
            val others = peer.room.peers().filter { it !== peer && it.roomNodeJoined }
            peer.roomNodeJoined = true
            others.forEach { it.emit(SERVER_MESSAGE, envelope("websocket/peer-joined") { peer.json(this) }) }
            envelope("websocket/join-room") {
                put("peers", JsonArray(others.map { buildJsonObject { it.json(this) } } +
                    listOfNotNull(peer.room.recordingId?.let { buildJsonObject(::recorderJson) })))
                put("requestedPeers", JsonArray(others.filter { it.stage == Stage.REQUESTED }.map { buildJsonObject { it.stageRequestJson(this) } }))
                put("waitlist", JsonArray(if (peer.preset.host) peer.room.peers().filter { it.waitlisted && it.roomNode != null }.map { buildJsonObject { it.waitlistJson(this) } } else emptyList()))
                peer.stage.toRequestType()?.let { put("stageStatus", it) }
            }
        }
        on("getRoomState") { peer, _ ->
            val room = peer.room
            envelope("websocket/room-state") {
                putJsonObject("roomState") {
                    put("roomName", room.spec.name)
                    put("displayTitle", room.spec.title)
                    put("roomUUID", room.spec.meetingId)
                    put("peers", JsonArray(room.peers().filter { it.roomNodeJoined }.map { buildJsonObject { it.json(this) } }))
                    put("participants", JsonArray(synchronized(room) { room.activePlugins.toList() }.map { (pluginId, userId) ->
                        buildJsonObject { put("id", pluginId); put("peerId", pluginId); put("userId", userId) }
                    }))
                }
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop()
}

/** A peer as the room node sends it, under both the id and name spellings the client's readers use. */
fun PeerState.json(into: JsonObjectBuilder) = with(into) {
    put("id", peerId)
    put("peerId", peerId)
    put("userId", participant.id)
    put("name", displayName)
    put("displayName", displayName)
    put("picture", participant.picture)
    put("customParticipantId", participant.customId)
    put("presetName", preset.name)
    put("status", "joined")
    put("audioMuted", audioMuted)
    stage.toRequestType()?.let { put("stageType", it) }
}

const val RECORDER_ID = "recorder"

/** The recorder: present in a room-node room while a recording runs, which is how the room-node client counts it. */
fun recorderJson(into: JsonObjectBuilder) = with(into) {
    put("id", RECORDER_ID)
    put("peerId", RECORDER_ID)
    put("name", "Recorder")
    put("status", "present")
}
