// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): chat on both channels. The room keeps the history; a participant whose preset has no chat
// permission, or an empty message, is refused. Text (type 0), image (1, its link) and file
// (2, name, link and size) messages go to everyone in the room, the sender too (the client shows
// its own message when it comes back); private ones (socket service) go to the named peers only.
// Socket service (app/chat/SocketAction): GET_MESSAGES -> GetChatMessagesResponse,
// SEND_MESSAGE_TO_ROOM -> push SendChatMessageToRoomResponse, SEND_MESSAGE_TO_PEERS -> push
// SendChatMessageToPeersResponse; a refused send comes back to the sender with its error set.
// Room node: getChatMessages -> websocket/get-chat-messages {messages}, chatMessage -> push
// websocket/new-chat-message.
package server

import app.chat.SocketAction
import chat.ChatMessage
import chat.GetChatMessagesResponse
import chat.SendChatMessageToPeersRequest
import chat.SendChatMessageToPeersResponse
import chat.SendChatMessageToRoomRequest
import chat.SendChatMessageToRoomResponse
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TEXT = 0
private const val IMAGE = 1
private const val FILE = 2

/** Makes the entry from a socket-service payload: the text, the image link, or the file's JSON. */
private fun entry(peer: PeerState, type: Int, payload: String, peerIds: List<String>): ChatEntry? {
    val now = System.currentTimeMillis()
    val id = UUID.randomUUID().toString()
    return when (type) {
        TEXT -> ChatEntry(id, type, peer.userId, peer.peerId, peer.displayName, payload, null, null, null, now, peerIds)
        IMAGE -> ChatEntry(id, type, peer.userId, peer.peerId, peer.displayName, null, payload, null, null, now, peerIds)
        FILE -> {
            val file = runCatching { Json.parseToJsonElement(payload).obj() }.getOrNull() ?: return null
            val link = file.str("link") ?: file.str("url") ?: return null
            ChatEntry(id, type, peer.userId, peer.peerId, peer.displayName, null, link, file.str("name") ?: "file", file.long("size") ?: 0, now, peerIds)
        }
        else -> null
    }
}

/** Why this peer may not send this message, or null. */
private fun refusal(peer: PeerState, type: Int, text: String?, link: String?): String? = when {
    !peer.preset.chat -> "Permission denied: ${peer.preset.name} may not chat"
    type == TEXT && text.isNullOrBlank() -> "Empty message"
    type != TEXT && link.isNullOrBlank() -> "File or image without a link"
    else -> null
}

fun ChatEntry.toProto(error: String? = null) = ChatMessage(
    type = type,
    userId = userId,
    displayName = displayName,
    payload = when (type) {
        TEXT -> text ?: ""
        IMAGE -> link ?: ""
        else -> buildJsonObject { put("name", name); put("link", link); put("size", size) }.toString()
    },
    timestamp = time,
    peerIds = peerIds,
    error = error,
)

fun ChatEntry.json(into: JsonObjectBuilder) = with(into) {
    put("id", id)
    put("type", type)
    put("userId", userId)
    put("peerId", peerId)
    put("displayName", displayName)
    put("text", text)
    put("link", link)
    put("name", name)
    put("size", size)
    put("time", time)
}

fun installChat(socketService: SocketServiceEndpoint, roomNode: RoomNodeServer) {
    socketService.on(SocketAction.GET_MESSAGES.code) { peer, _ ->
        GetChatMessagesResponse(messages = peer.room.chat.filter { it.visibleTo(peer) }.map { it.toProto() }).encode()
    }
    socketService.onRequest(SocketAction.SEND_MESSAGE_TO_ROOM.code) { request ->
        val peer = request.peer
        val body = SendChatMessageToRoomRequest.ADAPTER.decode(request.payload)
        val message = entry(peer, body.payload_type, body.payload, emptyList())
        val refused = if (message == null) "Unsupported chat message" else refusal(peer, message.type, message.text, message.link)
        if (refused != null) {
            println("socket service: chat from ${peer.peerId} refused: $refused")
            val echo = ChatMessage(type = body.payload_type, userId = peer.userId, displayName = peer.displayName, payload = body.payload,
                timestamp = System.currentTimeMillis(), error = refused)
            peer.push(request.event, SendChatMessageToRoomResponse(message = echo).encode(), request.messageId)
            return@onRequest null
        }
        peer.room.chat += message!!
        peer.room.ssPeers().push(request.event, SendChatMessageToRoomResponse(message = message.toProto()).encode())
        null
    }
    socketService.onRequest(SocketAction.SEND_MESSAGE_TO_PEERS.code) { request ->
        val peer = request.peer
        val body = SendChatMessageToPeersRequest.ADAPTER.decode(request.payload)
        val to = (body.peer_ids + peer.peerId).distinct()
        val message = entry(peer, body.payload_type, body.payload, to)
        val refused = if (message == null) "Unsupported chat message" else refusal(peer, message.type, message.text, message.link)
        if (refused != null) {
            println("socket service: private chat from ${peer.peerId} refused: $refused")
            val echo = ChatMessage(type = body.payload_type, userId = peer.userId, displayName = peer.displayName, payload = body.payload,
                timestamp = System.currentTimeMillis(), peerIds = to, error = refused)
            peer.push(request.event, SendChatMessageToPeersResponse(message = echo).encode(), request.messageId)
            return@onRequest null
        }
        peer.room.chat += message!!
        peer.room.ssPeers().filter { it.peerId in to }.push(request.event, SendChatMessageToPeersResponse(message = message.toProto()).encode())
        null
    }

    roomNode.on("getChatMessages") { peer, _ ->
        done("websocket/get-chat-messages") {
            put("messages", JsonArray(peer.room.chat.filter { it.peerIds.isEmpty() }.map { buildJsonObject { it.json(this) } }))
        }
    }
    roomNode.on("chatMessage") { peer, payload ->
        val type = payload.long("type")?.toInt() ?: TEXT
        val text = payload.str("message") ?: payload.str("text")
        val link = payload.str("link")
        refusal(peer, type, text, link)?.let { return@on refused(it) }
        if (type !in TEXT..FILE) return@on refused("Unsupported chat message type $type")
        val message = ChatEntry(
            UUID.randomUUID().toString(), type, payload.str("userId") ?: peer.peerId, peer.peerId, peer.displayName,
            if (type == TEXT) text else null, if (type == TEXT) null else link,
            if (type == FILE) payload.str("name") ?: "file" else null, if (type == FILE) payload.long("size") ?: 0 else null,
            payload.long("time") ?: System.currentTimeMillis(), emptyList(),
        )
        peer.room.chat += message
        val json: JsonObject = buildJsonObject { message.json(this) }
        peer.room.rnPeers().forEach { it.pushJson("websocket/new-chat-message", json) }
        done("websocket/new-chat-message") { message.json(this) }
    }
}
