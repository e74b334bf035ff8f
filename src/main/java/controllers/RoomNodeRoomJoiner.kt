package controllers

import app.meeting.model.ParticipantStatus
import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import app.util.JsonConverter
import app.util2.MeetingError
import app.util2.MeetingErrorCode
import dyte.socket.inbound.MeetingPeerUser
import dyte.socket.inbound.PeerMuteModel
import dyte.socket.inbound.PeerPinnedModel
import dyte.socket.inbound.WebSocketActiveSpeakerModel
import dyte.socket.inbound.WebSocketKickMessage
import dyte.socket.inbound.WebSocketPeerLeftModel
import dyte.socket.inbound.WebSocketRoomMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import observability.Logger
import socket.events.InboundMeetingEvent
import socket.outbound.Message
import socket.outbound.WebSocketRoomStateModel
import socket2.MessageEventListener

/**
 * Joins a room-node meeting: reads the room state, sends joinRoom, fills the participant list
 * from the reply and keeps it in step with the room node's peer pushes.
 */
internal class RoomNodeRoomJoiner(
    private val controllerContainer: ControllerContainer,
    private val socketController: SocketController,
) : RoomJoiner {

    private val socket get() = controllerContainer.roomNodeSocketService
    private val participants get() = controllerContainer.participantController
    private var registered = false

    override suspend fun joinRoom(
        onSuccess: (() -> Unit)?,
        onError: ((joinRoomError: MeetingError) -> Unit)?,
    ) {
        try {
            registerListeners()
            // A stop disconnected the room node; a later start connects it again.
            socket.connect()
            val roomState = (parse(socket.requestString(RequestMethod.GET_ROOM_STATE, null)) as WebSocketRoomStateModel).roomState
            if (roomState.displayTitle.isNotEmpty()) controllerContainer.metaController.meetingTitle = roomState.displayTitle
            val self = controllerContainer.selfController.selfParticipant
            val request = buildJsonObject {
                put("displayName", self.displayName)
                put("audioMuted", !self.isAudioEnabled)
                put("videoMuted", !self.isVideoEnabled)
            }
            val joined = parse(socket.requestString(RequestMethod.JOIN_ROOM, request)) as Message
            participants.onRoomJoined(joined.peers)
            // A waiting-room guest is told it waits, and its join completes once a host lets it in.
            if (socketController.joinRoomSockratesSocketService()) {
                self.status = ParticipantStatus.WAITING
                return controllerContainer.selfController.emitEvent { it.onWaitListStatusChanged(ParticipantStatus.WAITING) }
            }
            controllerContainer.roomEventEmitter.emitEvent { it.onJoinRoomModel(joined) }
            onSuccess?.invoke()
        } catch (e: Exception) {
            Logger.error("RoomNodeRoomJoiner::joinRoom::failed ${e.message}")
            onError?.invoke(MeetingError(MeetingErrorCode.Join_Room_Failed))
        }
    }

    private fun parse(response: String) = controllerContainer.messageParser.parse(response).payload

    override fun onDestroy() {
        socket.disconnect()
    }

    /**
     * Joins again under the new peer id; the room-node media then stands again for it, as on the first join.
     * Off the controllers' thread, as the first join: a host's waitlist load waits on that thread in the join's room event.
     */
    override fun reconnect() {
        controllerContainer.scope.launch(Dispatchers.IO) { joinRoom(onSuccess = { controllerContainer.roomEventEmitter.emitEvent { it.onRoomJoined() } }) }
    }

    /**
     * The type goes along as roomMessageType, next to the payload's own fields.
     */
    override suspend fun sendPeerData(type: String, payload: JsonObject) {
        socket.sendEvent(RequestMethod.ROOM_MESSAGE, JsonObject(payload + ("roomMessageType" to JsonPrimitive(type))))
    }

    private val listener = object : MessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
            when (val payload = event.payload) {
                is MeetingPeerUser -> if (payload.id != controllerContainer.selfController.selfParticipant.id) participants.onPeerJoined(
                    MeetingPeerUser.toJoinedParticipant(
                        payload, controllerContainer.selfController.selfParticipant, participants, controllerContainer.hostController
                    )
                )
                is WebSocketPeerLeftModel -> participants.onPeerLeft(payload)
                is PeerMuteModel ->
                    if (event.eventType == WebSocketEvent.WEB_SOCKET_PEER_MUTED) participants.onPeerAudioMuted(payload)
                    else participants.onPeerAudioUnmuted(payload)
                is PeerPinnedModel -> participants.onPinPeer(payload.peerId)
                is WebSocketActiveSpeakerModel -> participants.onActiveSpeaker(payload.peerId)
                // Kicked by a host: out of the meeting as on the socket-service room (media left, onMeetingEnded).
                is WebSocketKickMessage -> {
                    onDestroy()
                    controllerContainer.mediaUtils.leaveCall()
                    controllerContainer.selfController.emitEvent { it.onMeetingEnded() }
                }
                is WebSocketRoomMessage -> {
                    val body = payload.payload.jsonObject
                    val type = body["roomMessageType"]?.jsonPrimitive?.content ?: return
                    controllerContainer.selfController.emitEvent { it.onEventReceived(type, with(JsonConverter) { body.objectToMap() }) }
                }
                // A host turned self audio or video off.
                else -> when (event.eventType) {
                    WebSocketEvent.WEB_SOCKET_DISABLE_AUDIO, WebSocketEvent.WEB_SOCKET_MUTE_ALL_AUDIO -> controllerContainer.selfController.disableAudio()
                    WebSocketEvent.WEB_SOCKET_DISABLE_VIDEO, WebSocketEvent.WEB_SOCKET_MUTE_ALL_VIDEO -> controllerContainer.selfController.disableVideo()
                    else -> {}
                }
            }
        }
    }

    private fun registerListeners() {
        if (registered) return
        registered = true
        listOf(
            WebSocketEvent.WEB_SOCKET_PEER_JOINED,
            WebSocketEvent.WEB_SOCKET_PEER_LEFT,
            WebSocketEvent.WEB_SOCKET_PEER_MUTED,
            WebSocketEvent.WEB_SOCKET_PEER_UNMUTED,
            WebSocketEvent.WEB_SOCKET_PEER_PINNED,
            WebSocketEvent.WEB_SOCKET_ACTIVE_SPEAKER,
            WebSocketEvent.WEB_SOCKET_ROOM_MESSAGE,
            WebSocketEvent.WEB_SOCKET_PEER_MESSAGE,
            WebSocketEvent.WEB_SOCKET_DISABLE_AUDIO,
            WebSocketEvent.WEB_SOCKET_DISABLE_VIDEO,
            WebSocketEvent.WEB_SOCKET_MUTE_ALL_AUDIO,
            WebSocketEvent.WEB_SOCKET_MUTE_ALL_VIDEO,
            WebSocketEvent.WEB_SOCKET_KICKED,
        ).forEach { socket.addMessageEventListener(it, listener) }
    }
}
