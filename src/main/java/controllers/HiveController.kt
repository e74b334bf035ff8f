/*
 * Turns media-node broadcasts into participant and consumer updates, and drives joining, leaving
 * and reconnecting the media room. joinRoom registers the decoding listeners once and joins the
 * socket-service room. Unless self is waitlisted, it then joins the media room, sets up transports
 * and loads the participants and selected peers from the reply. Each listener decodes its bytes on
 * the socket callback and hands the result to a public on* handler or to the participant
 * controller; most handlers launch their work on the shared scope. The roomJoined flag gates
 * peer-join handling: it becomes true only after a successful join and is cleared on leave or room
 * termination.
 */
package controllers

import app.evbenor.presign.BaseHttpClient
import app.hive.HiveConsumer as MediaConsumer
import app.hive.socket.HiveNodeSocketHandler
import app.meeting.model.ParticipantStatus as WaitlistStatus
import app.room2.RoomSession as IHive
import app.util.JsonConverter
import app.util2.MeetingError
import app.util2.MeetingErrorCode
import dyte.socket.inbound.MeetingPeerUser
import dyte.socket.inbound.WebSocketPeerLeftModel
import id.MessageListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import media.edge.GlobalPeerPinningBroadcastResponse
import media.edge.PeerJoinBroadcastResponse
import media.edge.PeerLeaveBroadcastResponse
import media.edge.PeerProducerCreateBroadcastResponse
import media.edge.PeerProducerCloseBroadcastResponse
import media.edge.PeerProducerToggleBroadcastResponse as ProducerToggleBroadcast
import media.edge.SelectedPeersDiffResponse
import media.edge.SelectedPeersResponse
import observability.Logger
import socket.room.BroadcastMessage

// Reacts to hive media broadcasts: peer joins and leaves, producer toggles and closes.
internal class HiveController(
    val controllerContainer: ControllerContainer,
    private val scope: CoroutineScope,
    private val hiveNodeSocket: HiveNodeSocketHandler,
    private val socketController: SocketController,
) : RoomJoiner {

    private val logger = Logger

    /** Self's peer id now: a reconnect gives self a new one. */
    private val selfPeerId get() = controllerContainer.metaController.peerId

    /**
     * Becomes true only at the end of a successful joinRoom. While it is false,
     * onPeerJoinedBroadcast drops joins, and the peers present at join come from
     * completeJoinRoom's reply instead.
     */
    var roomJoined = false

    /**
     * Resolved on first use by casting mediaUtils. If mediaUtils is not an IHive, that first
     * access throws ClassCastException.
     */
    private val hive: IHive by lazy {
        controllerContainer.mediaUtils as IHive
    }

    fun notifyBroadcastMessage(message: BroadcastMessage, payload: Map<String, Any?>) {
        // Runs on the calling thread, with no coroutine, and passes the message type together with
        // the already converted payload map.
        controllerContainer.selfController.emitEvent { it.onEventReceived(message.type, payload) }
    }

    fun notifyWaitlisted() {
        // The status is set before the event is emitted, so listeners that read selfParticipant
        // already see WAITING.
        controllerContainer.selfController.selfParticipant.status = WaitlistStatus.WAITING
        controllerContainer.selfController.emitEvent { it.onWaitListStatusChanged(WaitlistStatus.WAITING) }
    }

    fun onMediaRoomTerminationBroadcast() {
        scope.launch {
            handleMediaRoomTermination()
        }
    }

    fun onPeerJoinedBroadcast(payload: ByteArray?) {
        scope.launch {
            logger.info("HiveDebug: Peer Joined Broadcast")
            // Joins that arrive before joinRoom finishes, or after a leave, are dropped here.
            if (!roomJoined) return@launch
            try {
                // A null payload makes the !! throw, and the catch below logs it. A reply without
                // a participant ends the handler without adding anyone.
                val peer = PeerJoinBroadcastResponse.ADAPTER.decode(payload!!).participant ?: return@launch
                logger.info("HiveController: Got peer joined with Id: ${peer.peerId}")
                // Self's own join broadcast is not added as a remote peer.
                if (selfPeerId == peer.peerId) return@launch
                val participant = toJoinedParticipant(peer)
                controllerContainer.participantController.onPeerJoined(participant)
                // The grid is refreshed only after the peer is added, so the new peer can be
                // placed.
                controllerContainer.participantController.refreshGridParticipants()
            } catch (e: Exception) {
                logger.info("HiveController: Error in peer joined broadcast")
            }
        }
    }

    fun onPeerLeaveBroadcast(peerId: String) {
        scope.launch {
            // Drops every consumer of the departed peer. The leave listener has already removed
            // the participant before calling this.
            hive.cleanupConsumers(peerId)
        }
    }

    fun onPeerProducerCloseBroadcast(consumerId: String?) {
        scope.async {
            // A null consumerId, as when the closed producer has no consumer here, does nothing.
            consumerId?.let { hive.closeConsumer(it, null) }
        }
    }

    fun onSelfAudioProducerToggleBroadcast() {
        scope.launch {
            // In this file this runs only when a producer-toggle broadcast for self reports pause
            // and its kind is AUDIO.
            controllerContainer.selfController.disableAudio()
        }
    }

    fun onSelfVideoProducerToggleBroadcast() {
        scope.launch {
            controllerContainer.selfController.disableVideo()
        }
    }

    fun onConsumerToggleBroadcast(toggle: ProducerToggleBroadcast, consumer: MediaConsumer) {
        scope.launch {
            // A missing producer_state counts as a resume, because only pause == true takes the
            // pause branch.
            if (toggle.producer_state?.pause == true) {
                consumer.pause()
                // The consumer object is paused first, then hive updates its own record for that
                // consumer id; resume follows the same order.
                hive.handlePauseConsumer(consumer.id)
            } else {
                consumer.resume()
                hive.handleResumeConsumer(consumer.id)
            }
        }
    }

    private suspend fun handleMediaRoomTermination() {
        // Cleared before leaveCall, so peer joins that arrive during teardown are ignored.
        roomJoined = false
        hive.leaveCall()
        controllerContainer.selfController.emitEvent { it.onMeetingEnded() }
    }

    /**
     * A missing userId becomes an empty string. The self participant and the participant and host
     * controllers go along to build the joined participant.
     */
    private fun toJoinedParticipant(peer: media.edge.RoomParticipants) = MeetingPeerUser.toJoinedParticipant(
        MeetingPeerUser(id = peer.peerId, userId = peer.userId ?: "", name = peer.displayName),
        controllerContainer.selfController.selfParticipant,
        controllerContainer.participantController,
        controllerContainer.hostController,
    )

    /**
     * Joins the socket-service room, then the media room: sets up the transports, completes the
     * join and takes the room's participants and selected peers from the reply.
     */
    override suspend fun joinRoom(
        onSuccess: (() -> Unit)?,
        onError: ((joinRoomError: MeetingError) -> Unit)?,
    ) {
        try {
            // Registered before any join request, so broadcasts sent during the join are handled.
            // On reconnect this call returns at once.
            registerBroadcastListeners()
            // A waiting-room guest waits in the socket-service room, out of the media room, until a host lets it in.
            if (socketController.joinRoomSockratesSocketService()) return notifyWaitlisted()
            hiveNodeSocket.joinRoom(
                controllerContainer.metaController.presetName,
                controllerContainer.selfController.selfParticipant.displayName
            )
            // Transports must stand before the join completes and before the unmutes below publish
            // tracks.
            hive.setupTransports()
            val response = hiveNodeSocket.completeJoinRoom()
            // A null reply reports Join_Room_Failed and leaves roomJoined false.
            if (response == null) {
                onError?.invoke(MeetingError(MeetingErrorCode.Join_Room_Failed))
                return
            }
            // Self is filtered out by its current peer id, so self is never listed as a remote
            // peer.
            response.participants.filter { it.peerId != selfPeerId }.forEach {
                controllerContainer.participantController.onPeerJoined(toJoinedParticipant(it))
            }
            // Set only after the reply's participants are added; join broadcasts from here on are
            // applied.
            roomJoined = true
            response.selectedPeers?.let { onSelectedPeers(it) }
            // The tracks init made are published once the transports stand.
            val self = controllerContainer.selfController.selfParticipant
            if (self.videoEnabled) hive.unmuteSelfVideo()
            if (self.audioEnabled) hive.unmuteSelfAudio()
            onSuccess?.invoke()
        } catch (e: Exception) {
            // Any exception thrown during the join, including one from a transport or unmute, is
            // reported as Join_Room_Failed.
            logger.error("HiveController: join room failed: ${e.message}")
            onError?.invoke(MeetingError(MeetingErrorCode.Join_Room_Failed))
        }
    }

    override fun onDestroy() {
        // leave suspends, so it runs on the scope and onDestroy returns before the leave finishes.
        scope.launch { leave() }
    }

    /** Leaves the media room while the self participant still counts as joined, so the leave request goes out. */
    suspend fun leave() {
        roomJoined = false
        hive.leaveCall()
    }

    override fun reconnect() {
        scope.launch {
            // Consumers are dropped before the transport they run on.
            hive.cleanupConsumers()
            hive.cleanupTransport()
            // None of the grid's peers is consumed now: the peers the join selects are consumed again.
            controllerContainer.participantController.gridParticipants.participants.clear()
            // Rejoins with no callbacks: a null reply reports nothing, and an exception is only
            // logged.
            joinRoom()
        }
    }

    override suspend fun sendPeerData(type: String, payload: JsonObject) {
        hiveNodeSocket.broadcastMessage(type, payload)
    }

    private fun onSelectedPeers(selected: SelectedPeersResponse) {
        // Priority is the position in compulsory_peers: for ids [p1, p2, p3], p1 gets 0, p2 gets 1
        // and p3 gets 2.
        controllerContainer.participantController.updateActiveParticipantsWithPriorities(
            selected.compulsory_peers.mapIndexed { i, id -> PeerWithPriority(id, i) }
        )
    }

    /**
     * Never reset, so the listeners stay registered for this controller's lifetime, across
     * reconnects.
     */
    private var registered = false

    /**
     * Each broadcast reaches its handler decoded; the listeners are added once.
     */
    private fun registerBroadcastListeners() {
        if (registered) return
        registered = true
        hiveNodeSocket.registerBroadcastListeners(
            onPeerJoinedBroadcast = MessageListener { _, _, b -> onPeerJoinedBroadcast(b) },
            onPeerProducerCreateBroadcast = MessageListener { _, _, b ->
                val peerId = PeerProducerCreateBroadcastResponse.ADAPTER.decode(b ?: return@MessageListener).participant_id
                // Only peers currently in the grid are consumed when they create a producer.
                if (controllerContainer.participantController.gridParticipants.participants.any { it.id == peerId }) {
                    scope.launch { hive.consumePeer(peerId) }
                }
            },
            onPeerProducerToggleBroadcast = MessageListener { _, _, b ->
                val toggle = ProducerToggleBroadcast.ADAPTER.decode(b ?: return@MessageListener)
                val state = toggle.producer_state ?: return@MessageListener
                // For self, only a pause acts, turning off local audio or video; an unpause for
                // self is ignored.
                if (toggle.participant_id == selfPeerId) {
                    if (state.pause) {
                        // Any kind other than AUDIO is treated as video.
                        if (state.kind == app.media.MediaKind.AUDIO) onSelfAudioProducerToggleBroadcast() else onSelfVideoProducerToggleBroadcast()
                    }
                    return@MessageListener
                }
                // The producer id leads to a local consumer id, then to the consumer. A toggle for
                // a producer this client does not consume is dropped.
                val consumerId = hive.getProducerToConsumerIds()[state.producer_id] ?: return@MessageListener
                val consumer = hive.getConsumers()[consumerId] ?: return@MessageListener
                onConsumerToggleBroadcast(toggle, consumer)
            },
            onSelectedPeer = MessageListener { _, _, b ->
                onSelectedPeers(SelectedPeersResponse.ADAPTER.decode(b ?: return@MessageListener))
            },
            onSelectedPeerDiff = MessageListener { _, _, b ->
                val diff = SelectedPeersDiffResponse.ADAPTER.decode(b ?: return@MessageListener)
                // Unlike a full selection, where priority comes from list order, a diff carries
                // each peer's priority explicitly.
                controllerContainer.participantController.updateActiveParticipantsWithPriorities(
                    diff.entries.map { PeerWithPriority(it.peer_id, it.priority) }
                )
            },
            onPeerLeaveBroadcast = MessageListener { _, _, b ->
                val peerId = PeerLeaveBroadcastResponse.ADAPTER.decode(b ?: return@MessageListener).participantId
                // The participant is removed before its consumers are cleaned up.
                controllerContainer.participantController.onPeerLeft(WebSocketPeerLeftModel(peerId))
                onPeerLeaveBroadcast(peerId)
            },
            onPeerProducerCloseBroadcast = MessageListener { _, _, b ->
                val state = PeerProducerCloseBroadcastResponse.ADAPTER.decode(b ?: return@MessageListener).producerState
                // A missing producer state or an unmapped producer passes null, which the handler
                // ignores.
                onPeerProducerCloseBroadcast(state?.let { hive.getProducerToConsumerIds()[it.producer_id] })
            },
            onGlobalPeerPinBroadcast = MessageListener { _, _, b ->
                controllerContainer.participantController.onPinPeer(
                    GlobalPeerPinningBroadcastResponse.ADAPTER.decode(b ?: return@MessageListener).participantId.ifEmpty { null }
                )
            },
            onBroadcastMessage = MessageListener { _, _, b ->
                val message = BroadcastMessage.ADAPTER.decode(b ?: return@MessageListener)
                val payload = with(JsonConverter) {
                    // The payload bytes are parsed as JSON with the HTTP client's default
                    // configuration. A payload that is not a JSON object makes jsonObject throw.
                    BaseHttpClient.defaultConfig.decodeFromByteString(message.payload).jsonObject.objectToMap()
                }
                notifyBroadcastMessage(message, payload)
            },
            onMediaRoomTerminationBroadcast = MessageListener { _, _, _ -> onMediaRoomTerminationBroadcast() },
        )
    }
}
