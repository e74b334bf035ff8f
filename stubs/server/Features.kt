// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): what the feature handlers (ChatHandlers, PollHandlers, PluginHandlers, StageHandlers,
// HostHandlers, WaitlistHandlers, BroadcastHandlers) share: who in a room hears a push on each
// channel, and how a push goes out (a SocketMessage on the socket service, an
// `event://server-simple-message` envelope on the room node).
package server

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okio.ByteString.Companion.toByteString
import socket.SocketMessage

/** The room's peers in it on the socket service (joined, connected). */
fun RoomState.ssPeers() = peers().filter { it.joined && it.socket != null }

/** The room's peers in it on the room node (joined, connected). */
fun RoomState.rnPeers() = peers().filter { it.roomNodeJoined && it.roomNode != null }

fun ssHosts(room: RoomState) = room.ssPeers().filter { it.preset.host }

fun rnHosts(room: RoomState) = room.rnPeers().filter { it.preset.host }

/** A socket-service push; messageId is set where the push answers the receiver's own request. */
fun PeerState.push(event: Int, payload: ByteArray?, messageId: String? = null) =
    send(SocketMessage(event = event, messageId = messageId, payload = payload?.toByteString()))

fun Iterable<PeerState>.push(event: Int, payload: ByteArray?, messageId: String? = null) =
    forEach { it.push(event, payload, messageId) }

/** A room-node push of type [type] with the payload built by [payload]. */
fun PeerState.push(type: String, payload: JsonObjectBuilder.() -> Unit = {}) = emit(SERVER_MESSAGE, envelope(type, payload))

fun PeerState.pushJson(type: String, payload: JsonObject) =
    emit(SERVER_MESSAGE, buildJsonObject { put("type", type); put("payload", payload) }.toString())

/** The ack for a request that was carried out, with the payload of the push it caused. */
fun done(type: String, payload: JsonObjectBuilder.() -> Unit = {}) =
    buildJsonObject { put("type", type); put("payload", buildJsonObject(payload)); put("success", true) }.toString()

/** The ack for a request that was refused: not permitted or not valid. */
fun refused(message: String): String {
    println("room node: refused: $message")
    return buildJsonObject {
        put("type", "websocket/error")
        put("payload", buildJsonObject { put("success", false); put("message", message) })
        put("success", false)
        put("message", message)
    }.toString()
}

fun JsonElement?.obj() = this as? JsonObject ?: EMPTY_OBJECT

fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

fun JsonObject.long(key: String) = (this[key] as? JsonPrimitive)?.content?.toDoubleOrNull()?.toLong()

fun JsonObject.bool(key: String) = (this[key] as? JsonPrimitive)?.content?.toBooleanStrictOrNull()

/** Every feature's handlers on both channels, and the room hooks they need. */
fun installFeatures(state: MeetingState, socketService: SocketServiceEndpoint, roomNode: RoomNodeServer) {
    installBroadcasts(state, socketService, roomNode)
    installChat(socketService, roomNode)
    installPolls(socketService, roomNode)
    installPlugins(state, socketService, roomNode)
    installStage(socketService, roomNode)
    installHostControls(socketService, roomNode)
    installWaitlist(socketService, roomNode)
}

/** Called when a peer's socket-service session ends: it leaves the waiting room and the stage. */
fun leftRoom(peer: PeerState) {
    if (peer.waitlisted) {
        peer.waitlisted = false
        ssWaitlistChanged(peer.room)
    }
    if (peer.stage != Stage.OFF) ssSetStage(peer, Stage.OFF)
}

/** Called when a peer's room-node client goes: it leaves the waiting room and the stage. */
fun rnLeftRoom(peer: PeerState) {
    if (peer.waitlisted) {
        peer.waitlisted = false
        rnHosts(peer.room).forEach { it.push("websocket/waitlist-peer-closed") { put("id", peer.peerId) } }
    }
    peer.stage = Stage.OFF
}
