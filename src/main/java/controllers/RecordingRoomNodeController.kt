/*
 * Signals recording start and stop according to whether any present peer is in the room. Peers
 * arrive from socket peer-joined events and from the peer list in the join-room message. Both
 * paths go through handlePeerUser, which grows joinedPeerIds and calls onRecordingPeerJoined when
 * the set goes from empty to one. The peer-left listener shrinks the set and calls
 * onRecordingPeerLeft when it becomes empty. The socket listeners exist only after setup has run.
 */
package controllers

import app.evbenor.presign.ApiClient
import app.signal.events.WebSocketEvent
import dyte.socket.inbound.MeetingPeerUser as WebSocketMeetingPeerUser
import dyte.socket.inbound.WebSocketPeerLeftModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import socket.events.InboundMeetingEvent
import socket.outbound.Message
import base.RoomListener
import socket2.MessageEventListener
import socket2.RoomNodeSocketService

internal class RecordingRoomNodeController(
    apiClient: ApiClient,
    isRecording: Boolean, private val socket: RoomNodeSocketService, scope: CoroutineScope,
) : RecordingController(apiClient, isRecording, scope), RoomListener {
    /**
     * A set, so a peer reported both in the join-room list and by a join event is counted once.
     */
    private val joinedPeerIds = mutableSetOf<String>()

    // Tracks present peers: the first one to join and the last one to leave drive the recording state
    override fun setup() {
        Logger.warn(
            "NuvioRecording::using room-node recording::",
        )

        socket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_JOINED,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        // This cast is unchecked, so a payload of any other type throws
                        // ClassCastException inside the launched coroutine.
                        val webSocketPeerModel: WebSocketMeetingPeerUser =
                            event.payload as WebSocketMeetingPeerUser
                        handlePeerUser(webSocketPeerModel)
                    }
                }
            },
        )

        socket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_LEFT,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        // Payloads of other types and ids never counted are ignored, so they
                        // cannot trigger onRecordingPeerLeft. For example, with A and B counted, A
                        // leaving makes the size 1 and nothing fires, then B leaving makes it 0
                        // and onRecordingPeerLeft fires.
                        if (event.payload is WebSocketPeerLeftModel) {
                            val webSocketPeerLeftModel = event.payload as WebSocketPeerLeftModel
                            if (joinedPeerIds.contains(webSocketPeerLeftModel.id)) {
                                joinedPeerIds.remove(webSocketPeerLeftModel.id)
                                if (joinedPeerIds.size == 0) {
                                    onRecordingPeerLeft()
                                }
                            }
                        }
                    }
                }
            },
        )
    }

    /**
     * The base handling runs first, and then the peers already in the room are counted the same
     * way as live joins.
     */
    override fun onJoinRoomModel(webSocketJoinRoomModel: Message) {
        super.onJoinRoomModel(webSocketJoinRoomModel)

        scope.launch {
            webSocketJoinRoomModel.peers.forEach { peer ->
                handlePeerUser(peer)
            }
        }
    }

    private fun handlePeerUser(peer: WebSocketMeetingPeerUser) {
        // Peers that are not present are never counted, so they cannot start recording or delay it
        // stopping.
        if (!peer.status.isPresent()) {
            return
        }
        if (joinedPeerIds.contains(peer.peerId)) {
            return
        }

        joinedPeerIds.add(peer.peerId)
        // Only the move from 0 to 1 fires. For example, A joining gives size 1 and fires, while B
        // joining next gives size 2 and does nothing.
        if (joinedPeerIds.size == 1) {
            onRecordingPeerJoined()
        }
    }
}
