// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): the stage on both channels. Each peer has a stage status (off, requested, approved, on).
// A peer whose preset's stage access is ALLOWED joins straight away; CAN_REQUEST asks first and
// joins once a host (preset host) grants it; NOT_ALLOWED does neither. Hosts grant or deny one or
// all requests and remove peers from the stage.
// Socket service (id.SignalingProtocol RoomRequestType): REQUEST_STAGE_ACCESS, CANCEL_STAGE_REQUEST,
// GRANT_STAGE_REQUEST [GrantStageAccessRequest user ids], DENY_STAGE_REQUEST
// [DenyStageAccessRequest], JOIN_STAGE, LEAVE_STAGE [LeaveStageRequest user ids: self leaves, a
// host removes others]; GET_STAGE_REQUESTS -> GetStageRequestsResponse, GET_STAGE_PEERS ->
// RoomPeersInfoResponse of the peers on stage, GET_ROOM_STAGE_STATE -> GetRoomStageStateResponse.
// Every change pushes PEER_STAGE_STATUS_UPDATE [PeerStatusUpdate] to the room and the request list
// (GET_STAGE_REQUESTS) to the hosts; a grant / deny also pushes GRANT_ / DENY_STAGE_REQUEST to the
// peer concerned.
// Room node: requestToJoinStage -> push websocket/request-to-join-stage-peer-added {id, userId,
// name, requestToJoinType} to the others; withdrawRequestToJoinStage -> ...-peer-withdrawn {id};
// acceptAllRequestToJoinStage [{id}] -> websocket/request-to-join-stage-accepted to the peer,
// peer-added-to-stage {id} to the others; rejectRequestToJoinStage {id} ->
// request-to-join-stage-rejected / peer-rejected-to-join-stage; startPresenting ->
// started-presenting / peer-started-presenting; stopPresenting -> stopped-presenting /
// peer-stopped-presenting; removePeerFromStage {id} -> removed-from-stage /
// peer-removed-from-stage.
package server

import id.SignalingProtocol.RoomRequestType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.put
import livestream.DenyStageAccessRequest
import livestream.GetStageRequestsResponse
import livestream.GrantStageAccessRequest
import livestream.LeaveStageRequest
import livestream.StageRequest
import socket.room.GetRoomStageStateResponse
import socket.room.PeerStatusUpdate
import socket.room.RoomPeersInfoResponse
import socket.room.StageType

fun Stage.toStageType() = when (this) {
    Stage.OFF -> StageType.STAGE_TYPE_OFF_STAGE
    Stage.REQUESTED -> StageType.STAGE_TYPE_REQUESTED_STAGE
    Stage.APPROVED -> StageType.STAGE_TYPE_APPROVED_STAGE
    Stage.ON -> StageType.STAGE_TYPE_ON_STAGE
}

/** The room node's name for the stage status (socket.inbound.StageRequestType), none when off stage. */
fun Stage.toRequestType() = when (this) {
    Stage.OFF -> null
    Stage.REQUESTED -> "REQUESTED_TO_JOIN_STAGE"
    Stage.APPROVED -> "ACCEPTED_TO_JOIN_STAGE"
    Stage.ON -> "ON_STAGE"
}

fun PeerState.stageRequestJson(into: JsonObjectBuilder) = with(into) {
    put("id", peerId)
    put("userId", userId)
    put("name", displayName)
    put("requestToJoinType", "REQUEST_TO_PRESENT")
}

private fun stageRequests(room: RoomState) =
    GetStageRequestsResponse(stage_requests = room.ssPeers().filter { it.stage == Stage.REQUESTED }.map { StageRequest(peerId = it.peerId) }).encode()

/** Sets a socket-service peer's stage status and tells the room (and the hosts, the request list). */
fun ssSetStage(peer: PeerState, stage: Stage) {
    val was = peer.stage
    peer.stage = stage
    val room = peer.room
    room.ssPeers().push(RoomRequestType.PEER_STAGE_STATUS_UPDATE.code,
        PeerStatusUpdate(peer_id = peer.peerId, user_id = peer.userId, stage_type = stage.toStageType()).encode())
    if (was == Stage.REQUESTED || stage == Stage.REQUESTED) ssHosts(room).push(RoomRequestType.GET_STAGE_REQUESTS.code, stageRequests(room))
}

private fun mayJoin(peer: PeerState) = peer.stage == Stage.APPROVED || peer.stage == Stage.ON || peer.preset.stage == "ALLOWED"

fun installStage(socketService: SocketServiceEndpoint, roomNode: RoomNodeServer) {
    fun refusedSs(peer: PeerState, why: String): ByteArray? {
        println("socket service: stage request from ${peer.peerId} refused: $why")
        return null
    }
    socketService.on(RoomRequestType.REQUEST_STAGE_ACCESS.code) { peer, _ ->
        when {
            peer.preset.stage == "NOT_ALLOWED" -> refusedSs(peer, "stage not allowed")
            peer.stage != Stage.OFF -> refusedSs(peer, "already ${peer.stage}")
            peer.preset.stage == "ALLOWED" -> { ssSetStage(peer, Stage.APPROVED); null }
            else -> { ssSetStage(peer, Stage.REQUESTED); null }
        }
    }
    socketService.on(RoomRequestType.CANCEL_STAGE_REQUEST.code) { peer, _ ->
        if (peer.stage == Stage.REQUESTED) ssSetStage(peer, Stage.OFF)
        null
    }
    socketService.on(RoomRequestType.GRANT_STAGE_REQUEST.code) { peer, payload ->
        if (!peer.preset.host) return@on refusedSs(peer, "only a host grants stage access")
        val userIds = GrantStageAccessRequest.ADAPTER.decode(payload).user_ids
        peer.room.ssPeers().filter { it.userId in userIds && it.stage == Stage.REQUESTED }.forEach {
            it.push(RoomRequestType.GRANT_STAGE_REQUEST.code, ByteArray(0))
            ssSetStage(it, Stage.APPROVED)
        }
        null
    }
    socketService.on(RoomRequestType.DENY_STAGE_REQUEST.code) { peer, payload ->
        if (!peer.preset.host) return@on refusedSs(peer, "only a host denies stage access")
        val userIds = DenyStageAccessRequest.ADAPTER.decode(payload).user_ids
        peer.room.ssPeers().filter { it.userId in userIds && it.stage == Stage.REQUESTED }.forEach {
            it.push(RoomRequestType.DENY_STAGE_REQUEST.code, ByteArray(0))
            ssSetStage(it, Stage.OFF)
        }
        null
    }
    socketService.on(RoomRequestType.JOIN_STAGE.code) { peer, _ ->
        if (!mayJoin(peer)) return@on refusedSs(peer, "stage access not granted")
        if (peer.stage != Stage.ON) ssSetStage(peer, Stage.ON)
        null
    }
    socketService.on(RoomRequestType.LEAVE_STAGE.code) { peer, payload ->
        val userIds = LeaveStageRequest.ADAPTER.decode(payload).user_ids.ifEmpty { listOf(peer.userId) }
        if (userIds.any { it != peer.userId } && !peer.preset.host) return@on refusedSs(peer, "only a host removes others from the stage")
        peer.room.ssPeers().filter { it.userId in userIds && (it.stage == Stage.ON || it.stage == Stage.APPROVED) }.forEach { ssSetStage(it, Stage.OFF) }
        null
    }
    socketService.on(RoomRequestType.GET_STAGE_REQUESTS.code) { peer, _ ->
        if (peer.preset.host) stageRequests(peer.room) else GetStageRequestsResponse().encode()
    }
    socketService.on(RoomRequestType.GET_STAGE_PEERS.code) { peer, _ ->
        RoomPeersInfoResponse(peers = peer.room.ssPeers().filter { it.stage == Stage.ON }.map { it.toProto() }).encode()
    }
    socketService.on(RoomRequestType.GET_ROOM_STAGE_STATE.code) { peer, _ ->
        val peers = peer.room.ssPeers()
        GetRoomStageStateResponse(
            on_stage_peers = peers.filter { it.stage == Stage.ON }.map { it.peerId },
            approved_stage_peers = peers.filter { it.stage == Stage.APPROVED }.map { it.peerId },
            requested_stage_peers = peers.filter { it.stage == Stage.REQUESTED }.map { it.peerId },
        ).encode()
    }

    // Room node: the peer concerned hears one event, the others another.
    fun others(peer: PeerState) = peer.room.rnPeers().filter { it !== peer }
    fun ids(payload: JsonElement?): List<String> = when (payload) {
        is JsonArray -> payload.mapNotNull { (it as? JsonObject)?.str("id") ?: (it as? JsonPrimitive)?.content }
        is JsonObject -> listOfNotNull(payload.str("id"))
        else -> emptyList()
    }
    fun change(peer: PeerState, stage: Stage, selfEvent: String?, othersEvent: String) {
        peer.stage = stage
        selfEvent?.let { peer.push(it) }
        others(peer).forEach { it.push(othersEvent) { put("id", peer.peerId) } }
    }

    roomNode.onAny("requestToJoinStage") { peer, _ ->
        when {
            peer.preset.stage == "NOT_ALLOWED" -> refused("Stage not allowed for ${peer.preset.name}")
            peer.stage != Stage.OFF -> refused("Already ${peer.stage}")
            peer.preset.stage == "ALLOWED" -> {
                change(peer, Stage.APPROVED, "websocket/request-to-join-stage-accepted", "websocket/peer-added-to-stage")
                done("websocket/request-to-join-stage-accepted")
            }
            else -> {
                peer.stage = Stage.REQUESTED
                others(peer).forEach { it.push("websocket/request-to-join-stage-peer-added") { peer.stageRequestJson(this) } }
                done("websocket/request-to-join-stage-peer-added") { peer.stageRequestJson(this) }
            }
        }
    }
    roomNode.onAny("withdrawRequestToJoinStage") { peer, _ ->
        if (peer.stage != Stage.REQUESTED) return@onAny refused("No stage request to withdraw")
        change(peer, Stage.OFF, null, "websocket/request-to-join-stage-peer-withdrawn")
        done("websocket/request-to-join-stage-peer-withdrawn") { put("id", peer.peerId) }
    }
    roomNode.onAny("acceptAllRequestToJoinStage") { peer, payload ->
        if (!peer.preset.host) return@onAny refused("Only a host grants stage access")
        val ids = ids(payload)
        val granted = peer.room.rnPeers().filter { it.peerId in ids && it.stage == Stage.REQUESTED }
        granted.forEach { change(it, Stage.APPROVED, "websocket/request-to-join-stage-accepted", "websocket/peer-added-to-stage") }
        done("websocket/peer-added-to-stage") { put("ids", JsonArray(granted.map { JsonPrimitive(it.peerId) })) }
    }
    roomNode.onAny("rejectRequestToJoinStage") { peer, payload ->
        if (!peer.preset.host) return@onAny refused("Only a host denies stage access")
        val ids = ids(payload)
        val denied = peer.room.rnPeers().filter { it.peerId in ids && it.stage == Stage.REQUESTED }
        denied.forEach { change(it, Stage.OFF, "websocket/request-to-join-stage-rejected", "websocket/peer-rejected-to-join-stage") }
        done("websocket/peer-rejected-to-join-stage") { put("ids", JsonArray(denied.map { JsonPrimitive(it.peerId) })) }
    }
    roomNode.onAny("startPresenting") { peer, _ ->
        if (!mayJoin(peer)) return@onAny refused("Stage access not granted")
        change(peer, Stage.ON, "websocket/started-presenting", "websocket/peer-started-presenting")
        done("websocket/started-presenting")
    }
    roomNode.onAny("stopPresenting") { peer, _ ->
        if (peer.stage == Stage.OFF) return@onAny refused("Not on stage")
        change(peer, Stage.OFF, "websocket/stopped-presenting", "websocket/peer-stopped-presenting")
        done("websocket/stopped-presenting")
    }
    roomNode.onAny("removePeerFromStage") { peer, payload ->
        if (!peer.preset.host) return@onAny refused("Only a host removes peers from the stage")
        val ids = ids(payload)
        val removed = peer.room.rnPeers().filter { it.peerId in ids && (it.stage == Stage.ON || it.stage == Stage.APPROVED) }
        removed.forEach { change(it, Stage.OFF, "websocket/removed-from-stage", "websocket/peer-removed-from-stage") }
        done("websocket/peer-removed-from-stage") { put("ids", JsonArray(removed.map { JsonPrimitive(it.peerId) })) }
    }
}
