/*
 * Carries spotlight traffic over the room-node WebSocket, where both incoming and outgoing
 * messages are JSON. SocketListener receives InboundMeetingEvent objects and launches routeEvent
 * on the scope. Room and peer messages tagged with roomMessageType "spotlight" go whole to
 * handleSpotlightAssertion. Peer-joined events make the tab's owner push it to the newcomer.
 * Outgoing messages carry the same roomMessageType tag, sent as ROOM_MESSAGE to everyone or as
 * PEER_MESSAGE with a peerId. Listeners are registered in onReset.
 */
package spotlight

import controllers.ControllerContainer
import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import dyte.socket.inbound.MeetingPeerUser as WebSocketMeetingPeerUser
import dyte.socket.inbound.WebSocketRoomMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import socket.events.InboundMeetingEvent
import app.meeting.model.ScreenShareType
import socket2.MessageEventListener

internal class RoomNodeSpotlightController(
    controllerContainer: ControllerContainer,
    scope: CoroutineScope
) : SpotlightController(controllerContainer, scope) {
    /**
     * One listener instance is shared by all three event types; routeEvent dispatches on
     * eventType.
     */
    private val socketEventListener = SocketListener(scope, this)

    /**
     * Runs only when the local user set the active tab and the joiner is another peer. It is
     * skipped when the user may not spotlight or no tab is active.
     */
    private suspend fun handlePeerJoined(peer: WebSocketMeetingPeerUser) {
        if (isUserAuthorised().not()) return
        val currentTab = activeTab.value ?: return
        // Compares the joiner's id with this session's id to skip the local peer's own join.
        // Matching userId leaves the reply to the user who set the tab.
        if (peer.id != meetingSession.id &&
            currentTab.userId == meetingSession.userId) {
            spotlightActiveTabToPeer(
                peerId = peer.id,
                tabId = currentTab.id,
                tabType = currentTab.type
            )
        }
    }

    private suspend fun routeEvent(event: InboundMeetingEvent) {
        when (event.eventType) {
            // The event type decides which payload class is cast. Event types not listed here
            // reach else and do nothing.
            WebSocketEvent.WEB_SOCKET_ROOM_MESSAGE,
            WebSocketEvent.WEB_SOCKET_PEER_MESSAGE -> {
                handleRoomMessage(event.payload as WebSocketRoomMessage)
            }
            WebSocketEvent.WEB_SOCKET_PEER_JOINED -> {
                handlePeerJoined(event.payload as WebSocketMeetingPeerUser)
            }
            else -> {}
        }
    }

    private fun handleRoomMessage(eventData: WebSocketRoomMessage) {
        val roomMessage = try {
            // Throws when the payload is not a JSON object. Every failure in this block lands in
            // the catch and is dropped without logging.
            val inputBody = eventData.payload.jsonObject
            val messageType = inputBody["roomMessageType"] ?: return
            val primitiveType = messageType.jsonPrimitive ?: return
            // jsonPrimitive throws for an object or array field, which the catch absorbs.
            val spotlightType = primitiveType.content ?: return
            // Example: {"roomMessageType":"chat"} returns here.
            // {"roomMessageType":"spotlight","userId":…,"currentTab":…} passes on whole, tag
            // included.
            if (spotlightType != "spotlight") return
            inputBody
        } catch (e: Exception) {
            return
        }
        handleSpotlightAssertion(roomMessage)
    }

    /**
     * The peer-joined subscription is only needed when handlePeerJoined could act, that is, when
     * the user is authorised.
     */
    private fun registerListeners(authorised: Boolean) {
        container.roomNodeSocketService.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_ROOM_MESSAGE,
            socketEventListener
        )
        container.roomNodeSocketService.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_MESSAGE,
            socketEventListener
        )
        if (authorised) {
            container.roomNodeSocketService.addMessageEventListener(
                WebSocketEvent.WEB_SOCKET_PEER_JOINED,
                socketEventListener
            )
        }
    }

    override fun onReset() {
        // Authorisation is evaluated after the base reset. A later change in rights takes effect
        // only at the next reset.
        super.onReset()
        registerListeners(authorised = isUserAuthorised())
    }

    override suspend fun applyActiveTab(tabId: String, tabType: ScreenShareType) {
        val input = buildJsonObject {
            // The tag lets receivers' handleRoomMessage accept the message.
            put("roomMessageType", "spotlight")
            put("userId", meetingSession.userId)
            put("currentTab", toAssertion(tabId, tabType))
        }
        container.roomNodeSocketService.sendEvent(
            RequestMethod.ROOM_MESSAGE,
            input
        )
    }

    override suspend fun sendActiveTabToPeer(
        peerId: String,
        tabId: String,
        tabType: ScreenShareType
    ) {
        val input = buildJsonObject {
            put("roomMessageType", "spotlight")
            put("userId", meetingSession.userId)
            put("currentTab", toAssertion(tabId, tabType))
            // peerId selects the single recipient of the PEER_MESSAGE.
            put("peerId", peerId)
        }
        container.roomNodeSocketService.sendEvent(
            RequestMethod.PEER_MESSAGE,
            input
        )
    }

    class SocketListener(
        private val scope: CoroutineScope,
        private val controller: RoomNodeSpotlightController
    ) : MessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
            // Routing runs in its own coroutine, so this callback returns without waiting for the
            // event to be handled.
            scope.launch {
                controller.routeEvent(event)
            }
        }
    }
}
