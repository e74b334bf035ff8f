// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): the waiting room on both channels. A participant whose preset has the waiting room (and
// is no host) waits when it joins, until a host (preset host) lets it in or refuses it; once let
// in, its user joins straight away (the client joins again after the accept). Hosts get the list
// when they join and each change after.
// Socket service: the waiting peer's JOIN_ROOM reply marks it waitlisted (SocketServiceEndpoint);
// GET_WAITING_ROOM_REQUESTS -> GetWaitingRoomRequests, also pushed to the hosts on every change;
// ACCEPT_WAITING_ROOM_REQUESTS / DENY_WAITING_ROOM_REQUESTS [user ids] -> the waiting peer gets
// WAITING_ROOM_REQUEST_ACCEPTED / _REJECTED.
// Room node: the waiting peer's joinRoom is answered with an empty room, the hosts get
// websocket/waitlist-peer-added {id, name, userId} (RoomNodeServer) and the list in their own
// join-room reply; acceptWaitingRequest {id} -> websocket/waitlist-accepted to the peer (the
// hosts hear peer-joined when it joins); rejectWaitingRequest {id} -> websocket/waitlist-rejected
// to the peer and websocket/waitlist-peer-closed {id} to the hosts.
package server

import id.SignalingProtocol.RoomRequestType
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import socket.room.AcceptWaitingRoomRequests
import socket.room.DenyWaitingRoomRequests
import socket.room.GetWaitingRoomRequests
import socket.room.WaitingRoomRequest

private fun waitingList(room: RoomState) = GetWaitingRoomRequests(
    requests = room.peers().filter { it.waitlisted && it.socket != null }
        .map { WaitingRoomRequest(peerId = it.peerId, userId = it.userId, displayName = it.displayName) },
).encode()

/** Tells the socket-service hosts the waiting list as it now stands. */
fun ssWaitlistChanged(room: RoomState) = ssHosts(room).push(RoomRequestType.GET_WAITING_ROOM_REQUESTS.code, waitingList(room))

fun PeerState.waitlistJson(into: JsonObjectBuilder) = with(into) {
    put("id", peerId)
    put("userId", userId)
    put("name", displayName)
    put("presetName", preset.name)
}

fun installWaitlist(socketService: SocketServiceEndpoint, roomNode: RoomNodeServer) {
    socketService.on(RoomRequestType.GET_WAITING_ROOM_REQUESTS.code) { peer, _ ->
        if (peer.preset.host) waitingList(peer.room) else GetWaitingRoomRequests().encode()
    }
    fun decide(peer: PeerState, userIds: List<String>, accept: Boolean): ByteArray? {
        if (!peer.preset.host) {
            println("socket service: waiting-room decision from ${peer.peerId} refused: not a host")
            return null
        }
        val room = peer.room
        room.peers().filter { it.waitlisted && it.userId in userIds }.forEach {
            it.waitlisted = false
            if (accept) room.admittedUsers += it.userId
            it.push(if (accept) RoomRequestType.WAITING_ROOM_REQUEST_ACCEPTED.code else RoomRequestType.WAITING_ROOM_REQUEST_REJECTED.code, ByteArray(0))
        }
        ssWaitlistChanged(room)
        return null
    }
    socketService.on(RoomRequestType.ACCEPT_WAITING_ROOM_REQUESTS.code) { peer, payload ->
        decide(peer, AcceptWaitingRoomRequests.ADAPTER.decode(payload).user_ids, true)
    }
    socketService.on(RoomRequestType.DENY_WAITING_ROOM_REQUESTS.code) { peer, payload ->
        decide(peer, DenyWaitingRoomRequests.ADAPTER.decode(payload).user_ids, false)
    }

    roomNode.on("acceptWaitingRequest") { peer, payload ->
        if (!peer.preset.host) return@on refused("Permission denied: ${peer.preset.name} may not let peers in")
        val target = payload.str("id")?.let { peer.room.find(it) }?.takeIf { it.waitlisted } ?: return@on refused("No waiting peer ${payload.str("id")}")
        target.waitlisted = false
        peer.room.admittedUsers += target.userId
        target.push("websocket/waitlist-accepted")
        done("websocket/waitlist-accepted") { put("id", target.peerId) }
    }
    roomNode.on("rejectWaitingRequest") { peer, payload ->
        if (!peer.preset.host) return@on refused("Permission denied: ${peer.preset.name} may not refuse peers")
        val target = payload.str("id")?.let { peer.room.find(it) }?.takeIf { it.waitlisted } ?: return@on refused("No waiting peer ${payload.str("id")}")
        target.waitlisted = false
        target.push("websocket/waitlist-rejected")
        rnHosts(peer.room).forEach { it.push("websocket/waitlist-peer-closed") { put("id", target.peerId) } }
        done("websocket/waitlist-peer-closed") { put("id", target.peerId) }
    }
}
