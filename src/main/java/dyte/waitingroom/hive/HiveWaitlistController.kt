/*
 * Runs the waiting room over the socket service. A self that can accept requests collects host
 * events from the socket handler and, on joining the room, loads the current waiting list. Every
 * self registers listeners for the accepted and rejected replies, which set its status. Accepting
 * and rejecting go out by user id through the same handler.
 */
package dyte.waitingroom.hive

import app.meeting.model.ParticipantStatus
import app.meeting.model.SelfParticipant
import app.util2.Result
import base.EventEmitter
import base.RoomListener
import controllers.ParticipantController
import dyte.core.feat.WaitlistedParticipant
import host.HostController
import id.MessageListener
import id.SignalingProtocol.RoomRequestType
import id.SocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import socket.outbound.Message
import waitlist.WaitlistController

/**
 * The waiting room over the socket service. A host keeps the list in step with the server's
 * updates; a waiting self hears whether it was let in or refused, as on the room node.
 */
internal class HiveWaitlistController(
    private val waitlistSocket: WaitlistHostSocketHandler,
    socketService: SocketService,
    private val internalEventsEmitter: EventEmitter<RoomListener>,
    private val selfParticipant: SelfParticipant,
    scope: CoroutineScope,
    participantController: ParticipantController,
    hostController: HostController,
) : WaitlistController(internalEventsEmitter, selfParticipant, scope, participantController, hostController) {

    /**
     * The permission is checked once, at construction, so a permission granted later does not
     * start the collection; the collection lives as long as scope.
     */
    init {
        if (selfState.waitingRoom.canAcceptRequests) {
            scope.launch { waitlistSocket.hostEvents().collect { onHostEvent(it) } }
        }
        // Sets the status to ACCEPTED before notifying internal listeners.
        socketService.addMessageListener(RoomRequestType.WAITING_ROOM_REQUEST_ACCEPTED.code, MessageListener { _, _, _ ->
            selfParticipant.status = ParticipantStatus.ACCEPTED
            internalEventsEmitter.emitEvent { it.onDisconnected() }
            internalEventsEmitter.emitEvent { it.onLiveStreamChanged() }
        })
        socketService.addMessageListener(RoomRequestType.WAITING_ROOM_REQUEST_REJECTED.code, MessageListener { _, _, _ ->
            selfParticipant.status = ParticipantStatus.REJECTED
            internalEventsEmitter.emitEvent { it.onPeerJoined() }
        })
    }

    /**
     * A WaitlistUpdate is the whole list: held entries whose id is absent from it are dropped,
     * then every listed peer is passed to addParticipant. Example: held [a, b] and update [b, c]
     * drops a, then adds b and c.
     */
    private fun onHostEvent(event: WaitlistHostEvent) {
        when (event) {
            is WaitlistHostEvent.WaitlistUpdate -> {
                val ids = event.participants.map { it.peerId }
                participants.filter { it.id !in ids }.forEach { dropParticipant(it.id) }
                event.participants.forEach { addParticipant(it.peerId, it.userId, it.displayName) }
            }
            is WaitlistHostEvent.PeerJoined -> removeParticipant(event.peerId)
        }
    }

    /**
     * The parent handles the join first; a host then fetches the list in a launched coroutine, so
     * this returns before the list arrives.
     */
    override fun onJoinRoomModel(webSocketJoinRoomModel: Message) {
        super.onJoinRoomModel(webSocketJoinRoomModel)
        if (selfState.waitingRoom.canAcceptRequests) {
            scope.launch {
                waitlistSocket.getWaitlistedParticipants().forEach {
                    addParticipant(it.peerId, it.userId, it.displayName)
                }
            }
        }
    }

    // The server names waiting peers by user id.
    override suspend fun doAccept(participant: WaitlistedParticipant): Result<Unit, Exception> =
        waitlistSocket.acceptWaitlistedParticipant(listOf(participant.userId))

    override suspend fun doReject(participant: WaitlistedParticipant): Result<Unit, Exception> =
        waitlistSocket.rejectWaitlistedParticipant(listOf(participant.userId))
}
