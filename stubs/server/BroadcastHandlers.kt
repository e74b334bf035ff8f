// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): broadcasts between peers, the spotlighted (active) tab, and the recording and livestream
// events. A broadcast goes to the room's other peers, or to the chosen ones; a "spotlight"
// broadcast is also kept as the room's active tab. Recording and livestream state live in the
// room (REST starts and stops them); every change is pushed to the room's peers on its channel.
// Socket service: BROADCAST_MESSAGE [BroadcastMessage] -> pushed as is to the other joined peers;
// BROADCAST_TO_PEERS [BroadcastMessage with peerIds] -> pushed to those peers under
// BROADCAST_MESSAGE, the code the room's broadcast listeners hear; RECORDING_STARTED /
// RECORDING_STOPPED [RecordingEvent]; livestream STARTED [LivestreamEvent with the playback url] /
// STOPPED; ROOM_PEER_COUNT [RoomPeerCountResponse] whenever a peer joins or leaves the room.
// Room node: roomMessage {roomMessageType, ...} -> push websocket/room-message with that payload
// to the others; message {peerId, ...} -> push websocket/message to that peer; a recording is the
// recorder peer's presence: websocket/peer-joined with it on start, websocket/peer-closed on stop.
package server

import id.SignalingProtocol.RoomRequestType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.put
import livestream.LivestreamEvent
import recording.RecordingEvent
import socket.room.BroadcastMessage
import socket.room.RoomPeerCountResponse

/** Tells the socket-service peers how many are in the room. */
fun ssPeerCountChanged(room: RoomState) {
    val peers = room.ssPeers()
    peers.push(RoomRequestType.ROOM_PEER_COUNT.code, RoomPeerCountResponse(count = peers.size.toLong()).encode())
}

private fun keepSpotlight(room: RoomState, type: String?, body: JsonObject?) {
    if (type != "spotlight" || body == null) return
    room.activeTab = body["currentTab"]
    room.activeTabUserId = body.str("userId")
}

fun installBroadcasts(state: MeetingState, socketService: SocketServiceEndpoint, roomNode: RoomNodeServer) {
    socketService.onRequest(RoomRequestType.BROADCAST_MESSAGE.code) { request ->
        val message = BroadcastMessage.ADAPTER.decode(request.payload)
        keepSpotlight(request.peer.room, message.type, runCatching { Json.parseToJsonElement(message.payload.utf8()) as? JsonObject }.getOrNull())
        request.peer.room.ssPeers().filter { it !== request.peer }.push(RoomRequestType.BROADCAST_MESSAGE.code, request.payload)
        null
    }
    socketService.onRequest(RoomRequestType.BROADCAST_TO_PEERS.code) { request ->
        val message = BroadcastMessage.ADAPTER.decode(request.payload)
        request.peer.room.ssPeers().filter { it !== request.peer && it.peerId in message.peerIds }
            .push(RoomRequestType.BROADCAST_MESSAGE.code, request.payload)
        null
    }

    roomNode.on("roomMessage") { peer, payload ->
        keepSpotlight(peer.room, payload.str("roomMessageType"), payload)
        peer.room.rnPeers().filter { it !== peer }.forEach { it.pushJson("websocket/room-message", payload) }
        done("websocket/room-message")
    }
    roomNode.on("message") { peer, payload ->
        val target = payload.str("peerId")?.let { peer.room.find(it) }?.takeIf { it.roomNodeJoined }
            ?: return@on refused("No peer ${payload.str("peerId")}")
        target.pushJson("websocket/message", payload)
        done("websocket/message")
    }

    // Recording and livestream changes, whoever made them.
    state.rooms.forEach { room ->
        room.changes += { _, change ->
            when (change) {
                is RoomChange.Recording -> {
                    val started = change.id != null
                    println("room ${room.spec.name}: recording ${if (started) "started" else "stopped"}")
                    room.ssPeers().push(
                        if (started) RoomRequestType.RECORDING_STARTED.code else RoomRequestType.RECORDING_STOPPED.code,
                        RecordingEvent().encode(),
                    )
                    room.rnPeers().forEach {
                        if (started) it.push("websocket/peer-joined", ::recorderJson) else it.push("websocket/peer-closed") { put("id", RECORDER_ID) }
                    }
                }
                is RoomChange.Livestream -> {
                    println("room ${room.spec.name}: livestream ${if (change.id != null) "started" else "stopped"}")
                    if (change.id != null) {
                        room.ssPeers().push(RoomRequestType.STARTED.code,
                            LivestreamEvent(url = "https://${state.data.apiHost}/livestreams/${change.id}/index.m3u8").encode())
                    } else {
                        room.ssPeers().push(RoomRequestType.STOPPED.code, LivestreamEvent().encode())
                    }
                }
            }
        }
    }
}
