/*
 * Keeps a webinar-style stage in step with a signalling socket: it sends host actions (accept,
 * reject, remove) and self actions (request, withdraw, start and stop presenting) as socket
 * requests, and applies the server's stage events to participant statuses. `start` registers one
 * listener per inbound stage event, and `onJoinRoomModel` seeds the pending-request list from the
 * room snapshot. Both paths and the host actions share `stageParticipants`, the list of peers
 * waiting for approval. Every change to that list is followed by `onAccessRequestsChanged`, and
 * peer status changes end with `refreshParticipantsState` so the participant views re-read the new
 * statuses.
 */
package stage

import app.meeting.model.JoinedParticipant
import app.meeting.model.PermissionState
import app.meeting.model.SelfParticipant
import app.models.SelfPermissions
import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import controllers.ParticipantController
import controllers.SelfController
import controllers.StageStatus
import host.HostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import observability.Logger
import socket.events.InboundMeetingEvent
import dyte.socket.inbound.MeetingPeerUser as WebSocketMeetingPeerUser
import dyte.socket.inbound.WebSocketPeerLeftModel
import socket.outbound.WebSocketJoinStageRequestedPeer as WebSocketWebinarRequestToJoinPeerAdded
import dyte.socket.inbound.WebSocketWebinarStagePeer
import socket.outbound.Message
import socket2.MessageEventListener
import socket2.SocketService

/**
 * Holds no stage state of its own beyond the pending-request list. Each participant's stage status
 * lives on the participant objects, which are looked up in
 * `participantController.joinedParticipants` by id.
 */
internal class StageRoomNodeController(
    private val self: SelfParticipant,
    private val participantController: ParticipantController,
    private val hostController: HostController,
    private val selfController: SelfController,
    private val permissions: SelfPermissions,
    private val socketController: SocketService,
    scope: CoroutineScope,
) : StageController(self, scope) {

    /**
     * Peers whose request to join the stage is pending. It is filled from the join snapshot and
     * from request-added or peer-joined events, and emptied by withdraw, reject, added-to-stage
     * and peer-left events. Listeners of `onAccessRequestsChanged` receive this same mutable list
     * object.
     */
    private val stageParticipants = mutableListOf<JoinedParticipant>()

    /**
     * Read again on every call, so a change in host permissions takes effect at the next host
     * action without rebuilding the controller.
     */
    private val isAuthorized: Boolean
        get() = permissions.host.canAcceptStageRequests

    override suspend fun denyAccessAll() {
        Logger.info("MeetStage::denyAccessAll::")
        if (!isAuthorized) {
            Logger.warn("MeetStage::unauthorized_rejectRequest")
            return
        }
        // Sends one reject request per peer, each with a single-id object. The ids are first
        // mapped into a new list, so the loop is unaffected if events change `stageParticipants`
        // while a request is awaited. With peers a and b this sends two requests, and with an
        // empty list it sends nothing.
        for (participantId in stageParticipants.map { it.id }) {
            socketController.requestString(
                RequestMethod.REJECT_PRESENTING_REQUEST,
                buildJsonObject { put("id", JsonPrimitive(participantId)) },
            )
        }
    }

    override suspend fun grantAccess(peerId: String) {
        Logger.info("MeetStage::grantAccess::$peerId")
        if (!isAuthorized) {
            Logger.warn("MeetStage::unauthorized_acceptRequest")
            return
        }
        // The accept request takes an array of id objects even for one peer, so a single accept
        // sends `[{"id":peerId}]`, the same shape `grantAccessAll` uses for many.
        socketController.requestString(
            RequestMethod.ACCEPT_PRESENTING_REQUEST,
            buildJsonArray {
                addJsonObject { put("id", JsonPrimitive(peerId)) }
            },
        )
    }

    override fun onJoinRoomModel(webSocketJoinRoomModel: Message) {
        // Runs the base handling first, then rebuilds the pending list from scratch, so a rejoin
        // never keeps entries from an earlier session.
        super.onJoinRoomModel(webSocketJoinRoomModel)
        stageParticipants.clear()
        // Requested peer ids with no matching joined participant are dropped. Each matched
        // participant is marked as requested as a side effect of the lookup, so the statuses agree
        // with the list before it is emitted.
        val requested = webSocketJoinRoomModel.requestedPeers.mapNotNull { requestedPeer ->
            participantController.joinedParticipants.find { participant ->
                participant.id == requestedPeer.id
            }?.also { participant ->
                participant.setStageStatus(StageStatus.REQUESTED_TO_JOIN_STAGE)
            }
        }
        stageParticipants.addAll(requested)
        // Emitted once with the whole list, even when it is empty, so listeners replace any
        // earlier state.
        emitEvent { it.onAccessRequestsChanged(stageParticipants) }
    }

    override fun start() {
        Logger.info("MeetStage::using room-node stage")
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::join stage request peer added")
                    // Events for peers not among the joined participants are ignored.
                    val participant = participantController.joinedParticipants.find {
                        it.id == (event.payload as WebSocketWebinarRequestToJoinPeerAdded).id
                    } ?: return
                    // Guards against a repeated added event: the status, list and events change
                    // only the first time a given participant is seen.
                    if (!stageParticipants.contains(participant)) {
                        participant.setStageStatus(StageStatus.REQUESTED_TO_JOIN_STAGE)
                        stageParticipants.add(participant)
                        emitEvent { it.onStageParticipantAdded(participant) }
                        emitEvent { it.onAccessRequestsChanged(stageParticipants) }
                        participantController.refreshParticipantsState()
                    }
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::join stage request withdrawn")
                    // A withdrawal clears the status and removes the entry. The removed and
                    // list-changed events fire even if the peer was not in the list.
                    val participant = participantController.joinedParticipants.find {
                        it.id == (event.payload as WebSocketWebinarStagePeer).id
                    } ?: return
                    participant.setStageStatus(StageStatus.OFF_STAGE)
                    stageParticipants.remove(participant)
                    emitEvent { it.onStageParticipantRemoved(participant) }
                    emitEvent { it.onAccessRequestsChanged(stageParticipants) }
                    participantController.refreshParticipantsState()
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_STARTED_PRESENTING,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::peer started presenting")
                    // Only the status changes here. The pending list is left alone because the
                    // peer was already removed from it when added to the stage.
                    val participant = participantController.joinedParticipants.find {
                        it.id == (event.payload as WebSocketWebinarStagePeer).id
                    } ?: return
                    participant.setStageStatus(StageStatus.ON_STAGE)
                    emitEvent { it.onStageHandRaised(participant) }
                    participantController.refreshParticipantsState()
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_STOPPED_PRESENTING,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::peer stopped presenting")
                    val participant = participantController.joinedParticipants.find {
                        it.id == (event.payload as WebSocketWebinarStagePeer).id
                    } ?: return
                    // A peer that leaves the stage is unpinned first, so the pinned view does not
                    // keep showing someone who no longer presents.
                    val pinned = participantController.pinnedParticipant
                    if (pinned?.id == participant.id) {
                        participantController.onPinPeer(null)
                    }
                    participant.setStageStatus(StageStatus.OFF_STAGE)
                    emitEvent { it.onStageMuteChanged(participant) }
                    participantController.refreshParticipantsState()
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::peer rejected to join stage")
                    val participant = participantController.joinedParticipants.find {
                        it.id == (event.payload as WebSocketWebinarStagePeer).id
                    } ?: return
                    participant.setStageStatus(StageStatus.OFF_STAGE)
                    // `removeAll` reports whether anything was removed. The rejection is always
                    // announced, but the list event fires only when the pending list actually
                    // shrank, which avoids a redundant refresh for a peer that was not pending.
                    val wasInList = stageParticipants.removeAll { it.id == participant.id }
                    emitEvent { it.onStageRequestRejected(participant) }
                    if (wasInList) {
                        emitEvent { it.onAccessRequestsChanged(stageParticipants) }
                    }
                    participantController.refreshParticipantsState()
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_REMOVED_FROM_STAGE,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::peer removed from stage")
                    val participant = participantController.joinedParticipants.find {
                        it.id == (event.payload as WebSocketWebinarStagePeer).id
                    } ?: return
                    participant.setStageStatus(StageStatus.OFF_STAGE)
                    // Same unpin rule as for a peer that stops presenting, applied before
                    // listeners hear of the removal.
                    val pinned = participantController.pinnedParticipant
                    if (pinned?.id == participant.id) {
                        participantController.onPinPeer(null)
                    }
                    emitEvent { it.onParticipantRemovedFromStage(participant) }
                    participantController.refreshParticipantsState()
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_ADDED_TO_STAGE,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::peer added to stage")
                    val participant = participantController.joinedParticipants.find {
                        it.id == (event.payload as WebSocketWebinarStagePeer).id
                    } ?: return
                    // Marks the peer as accepted rather than on stage. `ON_STAGE` is only set when
                    // its started-presenting event arrives. The peer also leaves the pending list,
                    // with the list event only if it was there.
                    participant.setStageStatus(StageStatus.ACCEPTED_TO_JOIN_STAGE)
                    val wasInList = stageParticipants.removeAll { it.id == participant.id }
                    emitEvent { it.onStageHandRaised(participant) }
                    if (wasInList) {
                        emitEvent { it.onAccessRequestsChanged(stageParticipants) }
                    }
                    participantController.refreshParticipantsState()
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED,
            object : MessageEventListener {
                // Events from here on concern the local user. Each updates `self` and then
                // notifies both this controller's listeners and the self controller's listeners,
                // so both sides see the same status.
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::peer join request rejected")
                    self.setStageStatus(StageStatus.REJECTED_TO_JOIN_STAGE)
                    emitEvent { it.onStageStatusUpdated(self.stageStatus) }
                    selfController.emitEvent { it.onStageStatusChanged(self.stageStatus) }
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_LEFT,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.debug("MeetStage::onMessageEvent::peer left")
                    // Only pending requesters matter here. A peer that leaves without a pending
                    // request yields `index == -1` and nothing is emitted. Otherwise the entry is
                    // removed by index, so the removed object itself can be passed to
                    // `onRequestingParticipantLeft`.
                    val payload = event.payload as WebSocketPeerLeftModel
                    val index = stageParticipants.indexOfFirst { it.id == payload.id }
                    if (index == -1) return
                    val participant = stageParticipants.removeAt(index)
                    emitEvent { it.onRequestingParticipantLeft(participant) }
                    emitEvent { it.onAccessRequestsChanged(stageParticipants) }
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::request accepted for self")
                    // The server accepted the local request. The status becomes
                    // `ACCEPTED_TO_JOIN_STAGE`, which `join` treats as permission to start
                    // presenting.
                    self.setStageStatus(StageStatus.ACCEPTED_TO_JOIN_STAGE)
                    emitEvent { it.onStageStatusUpdated(self.stageStatus) }
                    selfController.emitEvent { it.onStageStatusChanged(self.stageStatus) }
                    emitEvent { it.onStageLocked() }
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_STARTED_PRESENTING,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::self started presenting")
                    self.setStageStatus(StageStatus.ON_STAGE)
                    emitEvent { it.onStageStatusUpdated(self.stageStatus) }
                    selfController.emitEvent { it.onStageStatusChanged(self.stageStatus) }
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REMOVED_FROM_STAGE,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.info("MeetStage::onMessageEvent::self removed from stage")
                    // Being removed turns off video, audio and screen share, after the status is
                    // set to off stage and before listeners are notified, so they observe the
                    // final media state.
                    self.setStageStatus(StageStatus.OFF_STAGE)
                    self.disableVideo()
                    self.disableAudio()
                    self.disableScreenshare()
                    emitEvent { it.onStageStatusUpdated(self.stageStatus) }
                    selfController.emitEvent { it.onStageStatusChanged(self.stageStatus) }
                    emitEvent { it.onStageEntered() }
                }
            },
        )
        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_JOINED,
            object : MessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    Logger.debug("MeetStage::onMessageEvent::peer joined")
                    val meetingPeerUser = event.payload as WebSocketMeetingPeerUser
                    // A new participant object is built from the payload, not looked up in
                    // `joinedParticipants`. It enters the pending list only if its stage status is
                    // already requested, which covers a peer that joins with a request
                    // outstanding.
                    val participant = WebSocketMeetingPeerUser.toJoinedParticipant(
                        meetingPeerUser,
                        self = self,
                        participantController = participantController,
                        hostController = hostController,
                    )
                    if (participant.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE) {
                        stageParticipants.add(participant)
                        emitEvent { it.onStageParticipantAdded(participant) }
                        emitEvent { it.onAccessRequestsChanged(stageParticipants) }
                    }
                }
            },
        )
    }

    override suspend fun grantAccessAll() {
        Logger.info("MeetStage::grantAccessAll::")
        if (!isAuthorized) {
            Logger.warn("MeetStage::unauthorized_acceptRequest")
            return
        }
        // One request accepts every pending peer at once. With pending ids a and b the payload is
        // `[{"id":"a"},{"id":"b"}]`. With no pending peers an empty array is sent. The local list
        // is not changed here and shrinks as added-to-stage events arrive.
        socketController.requestString(
            RequestMethod.ACCEPT_PRESENTING_REQUEST,
            buildJsonArray {
                stageParticipants.forEach { participant ->
                    addJsonObject { put("id", JsonPrimitive(participant.id)) }
                }
            },
        )
    }

    override suspend fun cancelRequestAccess() {
        Logger.info("MeetStage::cancelRequestAccess::")
        // Needs no host permission. The local status is set to off stage right after the request
        // returns, without waiting for a withdrawn event.
        socketController.requestString(RequestMethod.WITHDRAW_REQUEST_TO_JOIN_STAGE, null)
        self.setStageStatus(StageStatus.OFF_STAGE)
        emitEvent { it.onStageStatusUpdated(self.stageStatus) }
        selfController.emitEvent { it.onStageStatusChanged(self.stageStatus) }
    }

    override suspend fun denyAccess(peerId: String) {
        Logger.info("MeetStage::denyAccess::$peerId")
        if (!isAuthorized) {
            Logger.warn("MeetStage::unauthorized_rejectRequest")
            return
        }
        // Rejects a single peer with a bare id object, unlike accept, which uses an array. The
        // peer's status and the list change later, when the rejection event comes back.
        socketController.requestString(
            RequestMethod.REJECT_PRESENTING_REQUEST,
            buildJsonObject { put("id", JsonPrimitive(peerId)) },
        )
    }

    override suspend fun requestAccess() {
        Logger.info("MeetStage::requestAccess::")
        // Uses `sendEvent`, not `requestString`. The status is then set to requested locally, so
        // the UI reflects the request before any server event. A later rejected or accepted event
        // overwrites it.
        socketController.sendEvent(
            method = RequestMethod.REQUEST_TO_JOIN_STAGE,
            data = JsonPrimitive("REQUEST_TO_PRESENT"),
        )
        self.setStageStatus(StageStatus.REQUESTED_TO_JOIN_STAGE)
        emitEvent { it.onStageStatusUpdated(self.stageStatus) }
        selfController.emitEvent { it.onStageStatusChanged(self.stageStatus) }
    }

    override suspend fun join() {
        Logger.info("MeetStage::join::")
        // Joining is allowed with a granted media permission or an accepted/ongoing stage status
        val isAllowed =
            permissions.media.video.permission == PermissionState.ALLOWED ||
                permissions.media.audioPermission == PermissionState.ALLOWED ||
                self.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE ||
                self.stageStatus == StageStatus.ON_STAGE
        // For example, audio permission allowed with status `OFF_STAGE` passes, while both
        // permissions not allowed and status `REQUESTED_TO_JOIN_STAGE` returns without sending
        // anything.
        if (!isAllowed) {
            Logger.info("MeetStage::join::not allowed to join stage")
            return
        }
        Logger.info("MeetStage::join::allowed_to_join_stage")
        // The start request does not change the local status. The events below report whatever
        // status `self` already has, and `ON_STAGE` is set only when the self started-presenting
        // event arrives.
        socketController.requestString(RequestMethod.START_PRESENTING, null)
        emitEvent { it.onStageStatusUpdated(self.stageStatus) }
        selfController.emitEvent { it.onStageStatusChanged(self.stageStatus) }
        emitEvent { it.onStageExited() }
    }

    override suspend fun kick(peerId: String) {
        Logger.info("MeetStage::kick::$peerId")
        if (!isAuthorized) {
            Logger.warn("MeetStage::unauthorized_kick")
            return
        }
        // Removal is host-only and carries a fixed type value. The target's status and unpinning
        // follow from the removed-from-stage event, not from this call.
        socketController.requestString(
            RequestMethod.REMOVE_PEER_FROM_STAGE,
            buildJsonObject {
                put("id", JsonPrimitive(peerId))
                put("type", JsonPrimitive("REQUESTED_BY_MODERATOR"))
            },
        )
    }

    override suspend fun leave() {
        Logger.info("MeetStage::leave::")
        // The status is set to off stage before the stop request is sent, unlike
        // `cancelRequestAccess`, so listeners of the events below always see `OFF_STAGE` whatever
        // the request returns.
        self.setStageStatus(StageStatus.OFF_STAGE)
        socketController.requestString(RequestMethod.STOP_PRESENTING, null)
        emitEvent { it.onStageStatusUpdated(self.stageStatus) }
        selfController.emitEvent { it.onStageStatusChanged(self.stageStatus) }
        emitEvent { it.onStageEntered() }
    }
}
