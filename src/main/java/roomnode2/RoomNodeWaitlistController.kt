/*
 * Keeps a waitlist in step with a room-node socket. Incoming socket events add, drop or remove
 * waitlisted peers and set the local participant's own status. Accept and reject decisions go back
 * to the server as socket requests. The class extends WaitlistController and registers its socket
 * listeners in init, so they are active once construction finishes. When the room is joined, the
 * waitlist carried in the join model is loaded only if the local participant can accept requests.
 */
package roomnode2

import app.meeting.model.ParticipantStatus
import app.meeting.model.SelfParticipant
import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import app.util2.Result
import base.EventEmitter
import base.RoomListener
import controllers.ParticipantController
import dyte.core.feat.WaitlistedParticipant
import host.HostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import socket.events.InboundMeetingEvent
import dyte.socket.inbound.MeetingPeerUser as WebSocketMeetingPeerUser
import socket.outbound.WebSocketWaitlistedPeer as WebSocketWaitlistPeerAdded
import meeting.socket.inbound.WaitlistPeerClosedModel as WebSocketWaitlistPeerClosed
import socket.outbound.Message as WebSocketJoinRoomModel
import socket2.MessageEventListener
import socket2.SocketService
import waitlist.WaitlistController

internal class RoomNodeWaitlistController(
    private val roomNodeSocket: SocketService,
    internalEventsEmitter: EventEmitter<RoomListener>,
    selfParticipant: SelfParticipant,
    scope: CoroutineScope,
    participantController: ParticipantController,
    hostController: HostController
) : WaitlistController(
    internalEventsEmitter = internalEventsEmitter,
    selfParticipant = selfParticipant,
    scope = scope,
    participantController = participantController,
    hostController = hostController
) {
    init {
        // Each handler casts the event payload to the type its event carries, so a payload of
        // another type throws inside the handler. The work is launched on scope so the handler
        // returns without waiting for it.
        roomNodeSocket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PEER_JOINED,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    val peerUser = event.payload as WebSocketMeetingPeerUser
                    // The id of a peer that joined the meeting is passed to removeParticipant.
                    scope.launch { removeParticipant(peerId = peerUser.id) }
                }
            })

        roomNodeSocket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_ADDED,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    val payload = event.payload as WebSocketWaitlistPeerAdded
                    scope.launch {
                        // Only the id and name come from the socket payload; the second argument
                        // is always null here.
                        addParticipant(payload.id, null, payload.name)
                    }
                }
            })

        roomNodeSocket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_CLOSED,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    val payload = event.payload as WebSocketWaitlistPeerClosed
                    scope.launch { dropParticipant(peerId = payload.id) }
                }
            })

        // Rejection and acceptance are about the local participant, not about another waitlisted
        // peer. Named listener classes handle them, holding the participant and the emitter passed
        // in.
        roomNodeSocket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_WAITLIST_REJECTED,
            WaitlistRejectedListener(
                selfParticipant = selfParticipant,
                internalEventsEmitter = internalEventsEmitter
            ))

        roomNodeSocket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_WAITLIST_ACCEPTED,
            WaitlistAcceptedListener(
                selfParticipant = selfParticipant,
                internalEventsEmitter = internalEventsEmitter
            ))
    }

    override suspend fun doAccept(participant: WaitlistedParticipant): Result<Unit, Exception> {
        // The request body is a JSON object with a single key, "id", set to the waitlisted
        // participant's id.
        val data = hashMapOf<String, JsonElement>("id" to JsonPrimitive(participant.id))
        return try {
            // The returned string is not used. Success only means requestString returned without
            // throwing, and any Exception it throws becomes Result.Failure.
            roomNodeSocket.requestString(
                RequestMethod.ACCEPT_WAITLIST_REQUEST,
                JsonObject(data)
            )
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    override fun onJoinRoomModel(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        // The base handling of the join model runs before any waitlist entries are added.
        super.onJoinRoomModel(webSocketJoinRoomModel)
        // Only participants allowed to accept requests load the current waitlist
        if (selfState.waitingRoom.canAcceptRequests) {
            // runBlocking holds the calling thread until every waitlist entry from the join model
            // has gone through addParticipant. With an empty list, nothing is added.
            runBlocking(scope.coroutineContext) {
                webSocketJoinRoomModel.waitlist.forEach {
                    addParticipant(it.id, null, it.name)
                }
            }
        }
    }

    /**
     * Works like doAccept, with the same id-only body but the reject request method.
     */
    override suspend fun doReject(participant: WaitlistedParticipant): Result<Unit, Exception> {
        val data = hashMapOf<String, JsonElement>("id" to JsonPrimitive(participant.id))
        return try {
            roomNodeSocket.requestString(
                RequestMethod.REJECT_WAITLIST_REQUEST,
                JsonObject(data)
            )
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    private class WaitlistRejectedListener(
        private val selfParticipant: SelfParticipant,
        private val internalEventsEmitter: EventEmitter<RoomListener>
    ) : MessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
            // The status is set before the event is emitted, so listeners reacting to it already
            // see REJECTED.
            selfParticipant.status = ParticipantStatus.REJECTED
            internalEventsEmitter.emitEvent(RejectedEmitterAction)
        }

        /**
         * A single stateless action object is reused for every emission; it calls onPeerJoined on
         * each listener it is applied to.
         */
        private object RejectedEmitterAction : (RoomListener) -> Unit {
            override fun invoke(listener: RoomListener) {
                listener.onPeerJoined()
            }
        }
    }

    private class WaitlistAcceptedListener(
        private val selfParticipant: SelfParticipant,
        private val internalEventsEmitter: EventEmitter<RoomListener>
    ) : MessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
            selfParticipant.status = ParticipantStatus.ACCEPTED
            // The reset action is emitted before the start action, so onDisconnected is invoked
            // ahead of onLiveStreamChanged.
            internalEventsEmitter.emitEvent(AcceptedResetAction)
            internalEventsEmitter.emitEvent(AcceptedStartAction)
        }

        /**
         * Calls onDisconnected on the listener it is given.
         */
        private object AcceptedResetAction : (RoomListener) -> Unit {
            override fun invoke(listener: RoomListener) {
                listener.onDisconnected()
            }
        }

        /**
         * Calls onLiveStreamChanged on the listener it is given.
         */
        private object AcceptedStartAction : (RoomListener) -> Unit {
            override fun invoke(listener: RoomListener) {
                listener.onLiveStreamChanged()
            }
        }
    }
}
