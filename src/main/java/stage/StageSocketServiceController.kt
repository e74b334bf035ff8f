/*
 * Keeps the local participant's stage status in step with the signaling socket, and sends stage
 * requests for hosts and for the local user. start registers one listener for several room request
 * types. Each incoming message is launched on the given scope and routed by type in
 * handleStageSocketEvent, which decodes the payload and then either changes self status or updates
 * the peer through participantController and emits listener events. Public actions such as
 * requestAccess, join, leave, grant, deny and kick check permissions and the current status, send
 * a request over socketService, and on success update local status. In this code, self status
 * changes only through setStageStatus, which passes each change on to the emitters and the
 * participant refresh.
 */
package stage

import app.meeting.model.JoinedParticipant
import app.meeting.model.MeetingType
import app.meeting.model.PermissionState
import app.meeting.model.SelfParticipant
import app.room2.ContainerListener
import app.util.ConcurrentList
import base.EventEmitter
import base.RoomListener
import controllers.ParticipantController
import controllers.SelfController
import controllers.StageStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import dyte.observability.DyteLogger
import id.MessageListener
import id.SignalingProtocol
import id.SocketService
import livestream.DenyStageAccessRequest
import livestream.GetStageRequestsResponse
import livestream.GrantStageAccessRequest
import livestream.LeaveStageRequest
import livestream.StageRequest
import socket.outbound.Message
import socket.room.PeerStatusUpdate
import socket.room.StageType

/**
 * Passes selfParticipant and scope to StageController. scope is also used to launch socket
 * handlers and as the context for the blocking fetch on room join.
 */
internal class StageSocketServiceController(
    private val selfParticipant: SelfParticipant,
    private val socketService: SocketService,
    scope: CoroutineScope,
    private val participantController: ParticipantController,
    private val selfController: SelfController,
    private val mediaUtils: ContainerListener,
    private val internalEventsEmitter: EventEmitter<RoomListener>,
    private val meetingType: MeetingType
) : StageController(
    selfParticipant = selfParticipant,
    scope = scope
) {

    private val logger = DyteLogger
    /**
     * Participants with a pending stage request, resolved against joinedParticipants. It is
     * written from handlers launched on scope and read through getStageRequests. It is only filled
     * when self can accept stage requests, because both callers of updateStageRequests check that
     * permission first.
     */
    private val stageRequests = ConcurrentList<JoinedParticipant>()
    /**
     * A single listener shared by every type registered in start. It ignores peerId and launches a
     * new coroutine for each message, so this code does not serialize handling of consecutive
     * messages.
     */
    private val socketListener = object : MessageListener {
        override fun onMessage(type: Int, peerId: String?, bytes: ByteArray?) {
            scope.launch {
                handleStageSocketEvent(type, bytes)
            }
        }
    }

    /**
     * Dispatches on the request type code, and a type with no branch here has no effect. Each
     * branch returns early on a missing permission or an undecodable payload.
     */
    private suspend fun handleStageSocketEvent(type: Int, bytes: ByteArray?) {
        if (type == SignalingProtocol.RoomRequestType.PEER_STAGE_STATUS_UPDATE.code) {
            DyteLogger.debug("DyteStage::handleStageSocketEvent::peer stage status update")
            // A null payload and a decode failure both end handling, but only the decode failure
            // is logged.
            val peerStatusUpdate = bytes?.let {
                try {
                    PeerStatusUpdate.ADAPTER.decode(it)
                } catch (err: Exception) {
                    DyteLogger.warn("DyteStage::handle PEER_STAGE_STATUS_UPDATE socket event::failed to decode PeerStatusUpdate")
                    null
                }
            } ?: return
            // A missing stageType is logged and dropped rather than treated as OFF_STAGE. An
            // unlisted enum value goes through toStageStatus and becomes OFF_STAGE.
            val stageStatus = peerStatusUpdate.stageType?.let {
                toStageStatus(it)
            } ?: run {
                logger.warn("DyteStage::handle PEER_STAGE_STATUS_UPDATE socket event::stage status received is null")
                return
            }
            // Handle self stage changes
            if (peerStatusUpdate.peerId == selfParticipant.id) {
                // Self updates take a separate path that changes selfParticipant through
                // setStageStatus instead of participantController.
                handleSelfStageStatusUpdate(stageStatus)
                return
            }
            // When updatePeerStageStatus yields null, handling ends. Otherwise result carries
            // updatedPeer and oldStageStatus, which decide the event below.
            val result = participantController.updatePeerStageStatus(peerStatusUpdate.peerId, stageStatus)
                ?: return
            // Events depend on the transition and not only on the new status. For example,
            // OFF_STAGE emits only when the peer was ON_STAGE, so an OFF_STAGE that follows
            // REQUESTED_TO_JOIN_STAGE emits nothing.
            when (stageStatus) {
                StageStatus.ON_STAGE -> {
                    loadPeersIfEmpty()
                    emitEvent {
                        it.onStageHandRaised(result.updatedPeer)
                    }
                }

                StageStatus.OFF_STAGE -> {
                    when (result.oldStageStatus) {
                        StageStatus.ON_STAGE -> {
                            loadPeersIfEmpty()
                            emitEvent {
                                it.onStageMuteChanged(result.updatedPeer)
                            }
                        }

                        else -> {}
                    }
                }

                StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                    when (result.oldStageStatus) {
                        StageStatus.OFF_STAGE -> {
                            // Only users who can accept requests hear of a new requester, and only
                            // on the step from OFF_STAGE to REQUESTED_TO_JOIN_STAGE. A repeated
                            // request from the same status emits nothing.
                            if (selfParticipant.permissions.host.canAcceptStageRequests) {
                                emitEvent {
                                    it.onStageParticipantAdded(result.updatedPeer)
                                }
                            }
                        }

                        else -> {}
                    }
                }

                else -> {}
            }
        } else if (type == SignalingProtocol.RoomRequestType.GET_STAGE_REQUESTS.code) {
            // start registers this type only for hosts, and checks the permission just once, at
            // start. This check reads the permission again when each message arrives.
            if (!selfParticipant.permissions.host.canAcceptStageRequests) {
                return
            }
            DyteLogger.debug("DyteStage::handleStageSocketEvent::stage requests updated")
            val getStageRequestResponse = bytes?.let {
                try {
                    GetStageRequestsResponse.ADAPTER.decode(it)
                } catch (err: Exception) {
                    DyteLogger.warn("DyteStage::handle GET_STAGE_REQUESTS socket event::failed to decode GetStageRequestsResponse")
                    null
                }
            } ?: GetStageRequestsResponse(stage_requests = listOf())
            updateStageRequests(
                stageRequests = getStageRequestResponse.stage_requests
            )
            emitEvent {
                it.onAccessRequestsChanged(getStageRequests())
            }
        } else if (type == SignalingProtocol.RoomRequestType.GRANT_STAGE_REQUEST.code) {
            // With ALLOWED access, self never needs approval, so grant and deny messages are
            // ignored. Otherwise the status becomes ACCEPTED_TO_JOIN_STAGE, which join then
            // accepts in place of ALLOWED.
            if (selfParticipant.permissions.miscellaneous.stageAccess == PermissionState.ALLOWED) {
                return
            }
            setStageStatus(StageStatus.ACCEPTED_TO_JOIN_STAGE, force = false)
            emitEvent {
                it.onStageLocked()
            }
        } else if (type == SignalingProtocol.RoomRequestType.DENY_STAGE_REQUEST.code) {
            if (selfParticipant.permissions.miscellaneous.stageAccess == PermissionState.ALLOWED) {
                return
            }
            // Drops self back to OFF_STAGE. setStageStatus emits nothing if self is already
            // OFF_STAGE.
            setStageStatus(StageStatus.OFF_STAGE, force = false)
        }
    }

    /**
     * Reads the old status before setStageStatus overwrites it, so the later comparisons can
     * detect a real change. A repeated update with the same status still runs loadPeersIfEmpty
     * and, for a livestream going OFF_STAGE, onRecordingChanged, but emits neither onStageExited
     * nor onStageEntered.
     */
    private suspend fun handleSelfStageStatusUpdate(stageStatus: StageStatus) {
        val currentStageStatus = selfParticipant.stageStatus
        setStageStatus(stageStatus, force = false)
        when (stageStatus) {
            StageStatus.ON_STAGE -> {
                loadPeersIfEmpty()
                if (currentStageStatus != stageStatus) {
                    emitEvent {
                        it.onStageExited()
                    }
                }
            }

            StageStatus.OFF_STAGE -> {
                when (meetingType) {
                    MeetingType.LIVESTREAM -> {
                        internalEventsEmitter.emitEvent {
                            it.onRecordingChanged()
                        }
                        if (currentStageStatus != stageStatus) {
                            emitEvent {
                                it.onStageEntered()
                            }
                        }
                    }

                    // In a webinar, losing the stage releases local media through tearDownStage
                    // before peers are loaded. This happens only on an actual change, so a
                    // duplicate OFF_STAGE leaves media alone.
                    MeetingType.WEBINAR -> {
                        if (currentStageStatus != stageStatus) {
                            tearDownStage()
                        }
                        loadPeersIfEmpty()
                        if (currentStageStatus != stageStatus) {
                            emitEvent {
                                it.onStageEntered()
                            }
                        }
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }

    /**
     * First emits onAudioMuted on the internal emitter. Then it disables audio, video and
     * screenshare through selfController, and only after that stops tracks, resets call stats and
     * releases media sockets on mediaUtils. It is called by leave and by a webinar OFF_STAGE
     * update for self.
     */
    private suspend fun tearDownStage() {
        internalEventsEmitter.emitEvent {
            it.onAudioMuted()
        }
        selfController.disableAudio()
        selfController.disableVideo()
        selfController.disableScreenshare()
        mediaUtils.stopAllTracks()
        mediaUtils.resetCallStats()
        mediaUtils.releaseMediaSockets()
    }


    private fun canManageStage(): Boolean {
        return selfParticipant.permissions.host.canAcceptStageRequests
    }

    /**
     * Replaces the list instead of merging, by clearing it and then adding each entry again. A
     * request whose peerId is not in joinedParticipants is skipped, so 3 requests with one unknown
     * peer leave 2 entries. Between the clear and the last add, a reader of getStageRequests can
     * see a partial list.
     */
    private fun updateStageRequests(stageRequests: List<StageRequest>) {
        this.stageRequests.clear()
        for (stageRequest in stageRequests) {
            val participant = participantController.joinedParticipants
                .find {
                    it.id == stageRequest.peerId
                }
                ?: continue
            this.stageRequests.add(participant)
        }
    }

    /**
     * A currentPage of 0 is taken to mean no page has been loaded yet. Once any page has been
     * loaded, this does nothing.
     */
    private suspend fun loadPeersIfEmpty() {
        if (participantController.currentPage == 0) {
            participantController.loadPeers()
        }
    }

    /**
     * Writes the self status, then notifies the stage listeners, the selfController listeners and
     * participantController, in that order. Without force, setting the current value does nothing,
     * so ON_STAGE to ON_STAGE emits no event. onJoinRoomModel passes force = true so that the
     * initial status always reaches the listeners.
     */
    private fun setStageStatus(newStatus: StageStatus, force: Boolean) {
        if (selfParticipant.stageStatus == newStatus && !force) {
            return
        }
        selfParticipant.setStageStatus(newStatus)

        emitEvent {
            it.onStageStatusUpdated(newStatus)
        }
        selfController.emitEvent {
            it.onStageStatusChanged(newStatus)
        }
        participantController.refreshParticipantsState()
    }

    /**
     * Unlike grantAccess, this looks the peer up in the pending request list, so only a peer with
     * a request on file can be denied. The request is addressed by userId, not peerId. A send
     * failure is only logged, and no local list changes here.
     */
    override suspend fun denyAccess(peerId: String) {
        DyteLogger.debug("DyteStage::denyAccess::$peerId")
        if (!canManageStage()) {
            logger.error("DyteStage::unauthorized_rejectRequest")
            return
        }
        val stageRequest = getStageRequests().find {
            it.id == peerId
        } ?: run {
            logger.error("DyteStage::denyAccess::stage request for peerId $peerId not found")
            return
        }
        val userId = stageRequest.userId
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.DENY_STAGE_REQUEST.code,
                DenyStageAccessRequest(
                    user_ids = listOf(userId)
                ).encode()
            )
        } catch (err: Exception) {
            logger.error("DyteStage::denyAccess::socket request failed ${err.message}")
        }
    }

    /**
     * Sends one request with every pending userId. With no pending requests, it still sends a
     * request with an empty user_ids list.
     */
    override suspend fun denyAccessAll() {
        DyteLogger.debug("DyteStage::denyAccessAll::")
        if (!canManageStage()) {
            logger.error("DyteStage::unauthorized_rejectRequest")
            return
        }
        val userIds = getStageRequests().map {
            it.userId
        }
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.DENY_STAGE_REQUEST.code,
                DenyStageAccessRequest(
                    user_ids = userIds
                ).encode()
            )
        } catch (err: Exception) {
            logger.error("DyteStage::denyAccessAll::socket request failed ${err.message}")
        }
    }

    /**
     * Searches all joined participants and not only pending requesters, so a host can grant access
     * to a peer who has not asked.
     */
    override suspend fun grantAccess(peerId: String) {
        DyteLogger.debug("DyteStage::grantAccess::$peerId")
        if (!canManageStage()) {
            logger.error("DyteStage::unauthorized_acceptRequest")
            return
        }
        val userId = participantController.joinedParticipants.find {
            it.id == peerId
        }?.userId ?: run {
            logger.error("DyteStage::grantAccess::participant with peerId $peerId not found")
            return
        }
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.GRANT_STAGE_REQUEST.code,
                GrantStageAccessRequest(
                    user_ids = listOf(userId)
                ).encode()
            )
        } catch (err: Exception) {
            logger.error("DyteStage::grantAccess::socket request failed ${err.message}")
        }
    }

    /**
     * Follows the same pattern as denyAccessAll: one GRANT_STAGE_REQUEST for all pending userIds,
     * sent even when that list is empty.
     */
    override suspend fun grantAccessAll() {
        DyteLogger.debug("DyteStage::grantAccessAll::")
        if (!canManageStage()) {
            logger.error("DyteStage::unauthorized_acceptRequest")
            return
        }
        val userIds = getStageRequests().map {
            it.userId
        }
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.GRANT_STAGE_REQUEST.code,
                GrantStageAccessRequest(
                    user_ids = userIds
                ).encode()
            )
        } catch (err: Exception) {
            logger.error("DyteStage::grantAccessAll::socket request failed ${err.message}")
        }
    }

    /**
     * Only a user with CAN_REQUEST access whose status is REQUESTED_TO_JOIN_STAGE can cancel. The
     * status moves to OFF_STAGE only after send returns without throwing. If send throws, the
     * status stays REQUESTED_TO_JOIN_STAGE.
     */
    override suspend fun cancelRequestAccess() {
        DyteLogger.debug("DyteStage::cancelRequestAccess::")
        if (!selfParticipant.permissions.miscellaneous.stageEnabled) {
            logger.error("DyteStage::cancelRequestAccess::stage is disabled")
            return
        }
        if (selfParticipant.permissions.miscellaneous.stageAccess != PermissionState.CAN_REQUEST) {
            logger.warn("DyteStage::cancelRequestAccess::self cannot send or cancel stage request")
            return
        }
        if (selfParticipant.stageStatus != StageStatus.REQUESTED_TO_JOIN_STAGE) {
            logger.warn("DyteStage::cancelRequestAccess::stage status is not REQUESTED_TO_JOIN_STAGE")
            return
        }
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.CANCEL_STAGE_REQUEST.code,
                null
            )
            setStageStatus(StageStatus.OFF_STAGE, force = false)
        } catch (err: Exception) {
            logger.error("DyteStage::cancelRequestAccess::socket request failed ${err.message}")
        }
    }

    /**
     * Sets the status from the join message with force, then fetches the pending requests for
     * hosts. runBlocking on scope's context blocks the calling thread until requestResponse
     * returns and the list has been rebuilt.
     */
    override fun onJoinRoomModel(webSocketJoinRoomModel: Message) {
        DyteLogger.debug("DyteStage::onRoomJoined::")
        val stageStatus = StageStatus.fromStageType(webSocketJoinRoomModel.stageStatus)
        setStageStatus(stageStatus, true)
        if (canManageStage()) {
            runBlocking(scope.coroutineContext) {
                val bytes = try {
                    socketService.requestResponse(
                        SignalingProtocol.RoomRequestType.GET_STAGE_REQUESTS.code,
                        data = null
                    )
                } catch (err: Exception) {
                    DyteLogger.warn("DyteStage::onRoomJoined::failed to get stage requests -> ${err.message}")
                    // A failed fetch leaves stageRequests as it was and emits nothing.
                    return@runBlocking
                }
                val getStageRequestResponse = bytes?.let {
                    try {
                        GetStageRequestsResponse.ADAPTER.decode(it)
                    } catch (err: Exception) {
                        DyteLogger.warn("DyteStage::onRoomJoined::failed to decode GetStageRequestsResponse")
                        null
                    }
                } ?: GetStageRequestsResponse(stage_requests = listOf())
                updateStageRequests(
                    stageRequests = getStageRequestResponse.stage_requests
                )
                // Unlike the GET_STAGE_REQUESTS socket branch, an empty list here emits no event.
                if (getStageRequests().isNotEmpty()) {
                    emitEvent {
                        it.onAccessRequestsChanged(getStageRequests())
                    }
                }
            }
        }
    }

    /**
     * Works only from OFF_STAGE. NOT_ALLOWED access stops here. ALLOWED access skips the server
     * and moves straight to ACCEPTED_TO_JOIN_STAGE locally. Any other access state sends
     * REQUEST_STAGE_ACCESS and then marks REQUESTED_TO_JOIN_STAGE.
     */
    override suspend fun requestAccess() {
        DyteLogger.debug("DyteStage::requestAccess::")
        if (!selfParticipant.permissions.miscellaneous.stageEnabled) {
            logger.error("DyteStage::requestAccess::stage is disabled")
            return
        }
        val stageStatus = selfParticipant.stageStatus
        if (stageStatus != StageStatus.OFF_STAGE) {
            logger.warn("DyteStage::requestAccess::stage status is already $stageStatus")
            return
        }
        if (selfParticipant.permissions.miscellaneous.stageAccess == PermissionState.NOT_ALLOWED) {
            logger.warn("DyteStage::requestAccess::self not allowed to send stage request")
            return
        }
        // Self doesn't need to send a stage request when stage access is ALLOWED
        if (selfParticipant.permissions.miscellaneous.stageAccess == PermissionState.ALLOWED) {
            setStageStatus(StageStatus.ACCEPTED_TO_JOIN_STAGE, force = false)
            return
        }
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.REQUEST_STAGE_ACCESS.code,
                null
            )
            setStageStatus(StageStatus.REQUESTED_TO_JOIN_STAGE, force = false)
        } catch (err: Exception) {
            logger.error("DyteStage::requestAccess::socket request failed ${err.message}")
        }
    }

    /**
     * A user with ALLOWED access can join from any status except ON_STAGE. Everyone else must
     * first reach ACCEPTED_TO_JOIN_STAGE, which in this code comes from a GRANT_STAGE_REQUEST
     * message.
     */
    override suspend fun join() {
        DyteLogger.debug("DyteStage::join::")
        val currentStageStatus = selfParticipant.stageStatus
        if (currentStageStatus == StageStatus.ON_STAGE) {
            logger.warn("DyteStage::join::self already ON_STAGE")
            return
        }
        if (selfParticipant.permissions.miscellaneous.stageAccess != PermissionState.ALLOWED) {
            if (currentStageStatus != StageStatus.ACCEPTED_TO_JOIN_STAGE) {
                logger.warn("DyteStage::join::self not allowed to join stage")
                return
            }
        }
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.JOIN_STAGE.code,
                null
            )
            setStageStatus(StageStatus.ON_STAGE, force = false)
            // After the local status change, the internal emitter gets an event chosen by meeting
            // type. Other meeting types emit nothing extra.
            when (meetingType) {
                MeetingType.WEBINAR -> {
                    internalEventsEmitter.emitEvent {
                        it.onRoomEnded()
                    }
                }

                MeetingType.LIVESTREAM -> {
                    internalEventsEmitter.emitEvent {
                        it.onLiveStreamChanged()
                    }
                }

                else -> {

                }
            }
        } catch (err: Exception) {
            logger.error("DyteStage::join::socket request failed ${err.message}")
        }
    }

    /**
     * The canManageStage check runs even when the target is self. Self is then routed to leave,
     * which has its own status checks and media teardown. Any other peer must be ON_STAGE or
     * ACCEPTED_TO_JOIN_STAGE. The request carries that peer's userId, and no local state changes
     * here.
     */
    override suspend fun kick(peerId: String) {
        if (!canManageStage()) {
            logger.warn("DyteStage::kick::self not allowed to kick a participant")
            return
        }
        if (peerId == selfParticipant.id) {
            // if self then just leave
            leave()
            return
        }
        val kickJoinedParticipant = participantController.joinedParticipants.find {
            it.id == peerId
        } ?: run {
            logger.error("DyteStage::kick::participant $peerId not found")
            return
        }
        if (kickJoinedParticipant.stageStatus != StageStatus.ON_STAGE &&
            kickJoinedParticipant.stageStatus != StageStatus.ACCEPTED_TO_JOIN_STAGE
        ) {
            logger.error("DyteStage::kick::participant $peerId is currently ${kickJoinedParticipant.stageStatus}")
            return
        }
        val request = LeaveStageRequest(
            user_ids = listOf(kickJoinedParticipant.userId)
        )
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.LEAVE_STAGE.code,
                request.encode()
            )
        } catch (err: Exception) {
            logger.error("DyteStage::kick::socket request failed ${err.message}")
        }
    }

    /**
     * The media teardown or recording event happens before the send, so it runs even if the send
     * then throws. Only the change to OFF_STAGE waits for a send that does not throw.
     */
    override suspend fun leave() {
        DyteLogger.debug("DyteStage::leave::")
        if (selfParticipant.stageStatus != StageStatus.ON_STAGE &&
            selfParticipant.stageStatus != StageStatus.ACCEPTED_TO_JOIN_STAGE
        ) {
            logger.warn("DyteStage::leave::self is currently ${selfParticipant.stageStatus}")
            return
        }
        when (meetingType) {
            MeetingType.WEBINAR -> {
                DyteLogger.debug("DyteStage::leave::webinar_stage")
                tearDownStage()
            }

            MeetingType.LIVESTREAM -> {
                DyteLogger.debug("DyteStage::leave::livestream_stage")
                internalEventsEmitter.emitEvent {
                    it.onRecordingChanged()
                }
            }

            else -> {

            }
        }
        val request = LeaveStageRequest(
            user_ids = listOf(selfParticipant.userId)
        ).encode()
        try {
            socketService.send(
                SignalingProtocol.RoomRequestType.LEAVE_STAGE.code,
                request
            )
            setStageStatus(StageStatus.OFF_STAGE, force = false)
        } catch (err: Exception) {
            logger.error("DyteStage::leave::socket request failed ${err.message}")
        }
    }

    companion object {
        /**
         * Any StageType other than the four listed maps to OFF_STAGE.
         */
        private fun toStageStatus(v: StageType): StageStatus = when (v) {
            StageType.STAGE_TYPE_OFF_STAGE -> StageStatus.OFF_STAGE
            StageType.STAGE_TYPE_ON_STAGE -> StageStatus.ON_STAGE
            StageType.STAGE_TYPE_REQUESTED_STAGE -> StageStatus.REQUESTED_TO_JOIN_STAGE
            StageType.STAGE_TYPE_APPROVED_STAGE -> StageStatus.ACCEPTED_TO_JOIN_STAGE
            else -> StageStatus.OFF_STAGE
        }
    }

    /**
     * The list is empty for users who cannot accept stage requests, since it is only filled for
     * them.
     */
    fun getStageRequests(): List<JoinedParticipant> = stageRequests.asList()

    /**
     * Registers socketListener once per type. The host-only GET_STAGE_REQUESTS registration reads
     * the permission once, here, so a user who gains the permission later gets no registration
     * from this code.
     */
    override fun start() {
        DyteLogger.debug("DyteStage::using socket-service stage")
        socketService.addMessageListener(
            SignalingProtocol.RoomRequestType.PEER_STAGE_STATUS_UPDATE.code,
            socketListener
        )
        if (selfParticipant.permissions.host.canAcceptStageRequests) {
            socketService.addMessageListener(
                SignalingProtocol.RoomRequestType.GET_STAGE_REQUESTS.code,
                socketListener
            )
        }
        socketService.addMessageListener(
            SignalingProtocol.RoomRequestType.GET_STAGE_PEERS.code,
            socketListener
        )
        socketService.addMessageListener(
            SignalingProtocol.RoomRequestType.GRANT_STAGE_REQUEST.code,
            socketListener
        )
        socketService.addMessageListener(
            SignalingProtocol.RoomRequestType.DENY_STAGE_REQUEST.code,
            socketListener
        )
    }

}
