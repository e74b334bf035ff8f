// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): host controls on both channels, for participants whose preset is a host: kick one or all,
// turn off the audio or video of one or all, pin or unpin a peer for everyone. A kicked peer hears
// it, leaves the room (the others hear it leave) and its peer id joins no more; the client comes
// back, if at all, with a new peer id.
// Socket service, media codes: KICK_PEER [KickPeerRequest] / KICK_ALL -> Kick*Response{status}
// (the kicked peer gets MEDIA_ROOM_TERMINATION_BROADCAST, the media room PEER_LEAVE_BROADCAST);
// HOST_CONTROL_PEER / HOST_CONTROL_ALL_PEERS [HostMediaControlFor*Request] ->
// HostMediaControlFor*Response{status}, and each peer concerned gets
// PEER_PRODUCER_TOGGLE_BROADCAST for itself with its audio / video paused (it then turns that
// producer off); GLOBAL_PIN_PEER [GlobalPeerPinningRequest, empty id unpins] -> push
// GLOBAL_PEER_PIN_BROADCAST to the room. Room codes KICK [RemoveParticipantsRequest] and KICK_ALL
// take the peers out of the room.
// Room node: kick {id} / kickAll -> push websocket/kicked {kickType} to the peer(s) and take them
// out of the room (the others get peer-closed; the kicked client closes its own socket);
// muteAllNew {allowUnMute} -> websocket/mute-all, muteAllVideo -> websocket/mute-all-video to the
// others; disableAudioPeerNew / disableVideoPeer {id} -> websocket/disable-audio / disable-video to
// the peer; pinPeer {id | null} -> websocket/pin-peer {peerId} to everyone.
package server

import app.media.MediaKind
import app.media.ProducerState
import id.SignalingProtocol.MediaRequestType
import id.SignalingProtocol.RoomRequestType
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.put
import media.edge.GlobalPeerPinningBroadcastResponse
import media.edge.GlobalPeerPinningRequest
import media.edge.HostMediaControlForAllPeerRequest
import media.edge.HostMediaControlForAllPeerResponse
import media.edge.HostMediaControlForPeerRequest
import media.edge.HostMediaControlForPeerResponse
import media.edge.KickAllPeersResponse
import media.edge.KickPeerRequest
import media.edge.KickPeerResponse
import media.edge.MediaRoomTerminationBroadcastResponse
import media.edge.PeerProducerToggleBroadcastResponse
import socket.room.RemoveParticipantsRequest

private const val SUCCESS = "success"
private const val FAILURE = "failure"

fun installHostControls(socketService: SocketServiceEndpoint, roomNode: RoomNodeServer) {
    /** Takes a socket-service peer out of the media room and the room. */
    fun kick(target: PeerState) {
        if (target.kicked) return
        println("socket service: ${target.peerId} kicked")
        target.kicked = true
        target.push(MediaRequestType.MEDIA_ROOM_TERMINATION_BROADCAST.code, MediaRoomTerminationBroadcastResponse(reason = "kicked").encode())
        socketService.leaveMedia(target)
        if (target.stage != Stage.OFF) ssSetStage(target, Stage.OFF)
        target.joined = false
    }
    fun inRoom(peer: PeerState) = peer.room.peers().filter { it !== peer && (it.joined || it.mediaJoined) && it.socket != null }
    fun pause(target: PeerState, audio: Boolean, video: Boolean) {
        listOfNotNull(MediaKind.AUDIO.takeIf { audio }, MediaKind.VIDEO.takeIf { video }).forEach { kind ->
            target.push(MediaRequestType.PEER_PRODUCER_TOGGLE_BROADCAST.code,
                PeerProducerToggleBroadcastResponse(participant_id = target.peerId, producer_state = ProducerState(kind = kind, pause = true)).encode())
        }
    }

    socketService.on(MediaRequestType.KICK_PEER.code) { peer, payload ->
        val target = peer.room.find(KickPeerRequest.ADAPTER.decode(payload).participant_id)
        if (!peer.preset.host || target == null || target === peer) return@on KickPeerResponse(status = FAILURE).encode()
        kick(target)
        KickPeerResponse(status = SUCCESS).encode()
    }
    socketService.on(MediaRequestType.KICK_ALL.code) { peer, _ ->
        if (!peer.preset.host) return@on KickAllPeersResponse(status = FAILURE).encode()
        inRoom(peer).forEach { kick(it) }
        KickAllPeersResponse(status = SUCCESS).encode()
    }
    socketService.on(RoomRequestType.KICK.code) { peer, payload ->
        if (peer.preset.host) {
            RemoveParticipantsRequest.ADAPTER.decode(payload).peerIds.mapNotNull { peer.room.find(it) }.filter { it !== peer }.forEach { kick(it) }
        }
        null
    }
    socketService.on(RoomRequestType.KICK_ALL.code) { peer, _ ->
        if (peer.preset.host) inRoom(peer).forEach { kick(it) }
        null
    }
    socketService.on(MediaRequestType.HOST_CONTROL_PEER.code) { peer, payload ->
        val request = HostMediaControlForPeerRequest.ADAPTER.decode(payload)
        val target = peer.room.find(request.participant_id)
        if (!peer.preset.host || target == null) return@on HostMediaControlForPeerResponse(status = FAILURE).encode()
        pause(target, request.audio, request.video)
        HostMediaControlForPeerResponse(status = SUCCESS).encode()
    }
    socketService.on(MediaRequestType.HOST_CONTROL_ALL_PEERS.code) { peer, payload ->
        val request = HostMediaControlForAllPeerRequest.ADAPTER.decode(payload)
        if (!peer.preset.host) return@on HostMediaControlForAllPeerResponse(status = FAILURE).encode()
        inRoom(peer).forEach { pause(it, request.audio, request.video) }
        HostMediaControlForAllPeerResponse(status = SUCCESS).encode()
    }
    socketService.on(MediaRequestType.GLOBAL_PIN_PEER.code) { peer, payload ->
        if (!peer.preset.host) return@on null
        val pinned = GlobalPeerPinningRequest.ADAPTER.decode(payload).participant_id.takeIf { it.isNotEmpty() }
        peer.room.pinnedPeerId = pinned
        peer.room.peers().filter { (it.joined || it.mediaJoined) && it.socket != null }
            .push(MediaRequestType.GLOBAL_PEER_PIN_BROADCAST.code, GlobalPeerPinningBroadcastResponse(participant_id = pinned ?: "").encode())
        null
    }

    // Room node.
    fun kickRn(target: PeerState, kickType: String) {
        println("room node: ${target.peerId} kicked ($kickType)")
        target.kicked = true
        target.push("websocket/kicked") { put("kickType", kickType) }
        // Out of the room at once; the socket stays until the client closes it (to a client a dropped socket is a reconnect).
        if (!target.roomNodeJoined) return
        target.roomNodeJoined = false
        target.room.rnPeers().forEach { it.push("websocket/peer-closed") { put("id", target.peerId) } }
    }
    fun host(peer: PeerState) = peer.preset.host
    roomNode.on("kick") { peer, payload ->
        if (!host(peer)) return@on refused("Permission denied: ${peer.preset.name} may not kick")
        val target = payload.str("id")?.let { peer.room.find(it) }?.takeIf { it !== peer && it.roomNode != null }
            ?: return@on refused("No peer ${payload.str("id")}")
        kickRn(target, "SINGLE")
        done("websocket/kicked") { put("id", target.peerId); put("kickType", "SINGLE") }
    }
    roomNode.on("kickAll") { peer, _ ->
        if (!host(peer)) return@on refused("Permission denied: ${peer.preset.name} may not kick")
        peer.room.rnPeers().filter { it !== peer }.forEach { kickRn(it, "ALL") }
        done("websocket/kicked") { put("kickType", "ALL") }
    }
    roomNode.on("muteAllNew") { peer, payload ->
        if (!host(peer)) return@on refused("Permission denied: ${peer.preset.name} may not mute others")
        peer.room.rnPeers().filter { it !== peer }.forEach { it.push("websocket/mute-all") { put("allowUnMute", payload["allowUnMute"] ?: JsonNull) } }
        done("websocket/mute-all")
    }
    roomNode.on("muteAllVideo") { peer, _ ->
        if (!host(peer)) return@on refused("Permission denied: ${peer.preset.name} may not turn off others' video")
        peer.room.rnPeers().filter { it !== peer }.forEach { it.push("websocket/mute-all-video") }
        done("websocket/mute-all-video")
    }
    roomNode.on("disableAudioPeerNew") { peer, payload ->
        if (!host(peer)) return@on refused("Permission denied: ${peer.preset.name} may not mute others")
        val target = payload.str("id")?.let { peer.room.find(it) }?.takeIf { it.roomNodeJoined } ?: return@on refused("No peer ${payload.str("id")}")
        target.push("websocket/disable-audio")
        done("websocket/disable-audio") { put("id", target.peerId) }
    }
    roomNode.on("disableVideoPeer") { peer, payload ->
        if (!host(peer)) return@on refused("Permission denied: ${peer.preset.name} may not turn off others' video")
        val target = payload.str("id")?.let { peer.room.find(it) }?.takeIf { it.roomNodeJoined } ?: return@on refused("No peer ${payload.str("id")}")
        target.push("websocket/disable-video")
        done("websocket/disable-video") { put("id", target.peerId) }
    }
    roomNode.on("pinPeer") { peer, payload ->
        if (!host(peer)) return@on refused("Permission denied: ${peer.preset.name} may not pin")
        val pinned = payload.str("id")
        if (pinned != null && peer.room.find(pinned)?.roomNodeJoined != true) return@on refused("No peer $pinned")
        peer.room.pinnedPeerId = pinned
        peer.room.rnPeers().forEach { it.push("websocket/pin-peer") { put("peerId", pinned) } }
        done("websocket/pin-peer") { put("peerId", pinned) }
    }
}
