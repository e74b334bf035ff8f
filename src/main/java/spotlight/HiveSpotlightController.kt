/*
 * Carries spotlight traffic for the hive transport: incoming events arrive as protobuf bytes over
 * the signalling socket, and outgoing tabs go out as JSON through the node socket.
 * SocketEventListener receives each event for a registered subcode and launches routeEvent on the
 * scope. routeEvent sends broadcast subcodes to handleBroadcastMessage, which passes "spotlight"
 * JSON to handleSpotlightAssertion. It sends peer-joined events to handleSpotlightBroadcast, which
 * re-sends the local tab to the newcomer. Listeners are registered in onReset, so nothing is
 * received before a reset.
 */
package spotlight

import controllers.ControllerContainer
import app.hive.socket.HiveNodeSocketHandler
import media.edge.PeerJoinBroadcastResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import socket.room.BroadcastMessage
import app.meeting.model.ScreenShareType
import app.evbenor.presign.BaseHttpClient
import id.MessageListener
import id.SignalingProtocol
import app.util.JsonConverter

internal class HiveSpotlightController(
    controllerContainer: ControllerContainer,
    scope: CoroutineScope,
    private val hiveNodeSocket: HiveNodeSocketHandler,
) : SpotlightController(controllerContainer, scope) {
    /**
     * One listener instance serves every registered subcode; routeEvent separates them by subCode.
     */
    private val socketEventListener = SocketEventListener(scope, this)
    /**
     * Sends the current tab to a peer who just joined, but only when the local user owns it. The
     * event is skipped if the joiner is this same peer. It is also dropped when the user may not
     * spotlight, no tab is active, or the payload doesn't decode.
     */
    private suspend fun handleSpotlightBroadcast(event: ByteArray) {
        if (isUserAuthorised().not()) return
        val peerJoinedResponse = try {
            PeerJoinBroadcastResponse.ADAPTER.decode(event)
        } catch (e: Exception) {
            return
        }
        val joinedParticipant = peerJoinedResponse.participant ?: return
        val currentTab = activeTab.value ?: return
        // The first test stops a peer answering its own join event. The second makes only the
        // tab's owner reply, not every authorised peer that holds the same tab.
        if (joinedParticipant.peerId != meetingSession.id &&
            currentTab.userId == meetingSession.userId) {
            spotlightActiveTabToPeer(
                peerId = joinedParticipant.peerId,
                tabId = currentTab.id,
                tabType = currentTab.type
            )
        }
    }

    private suspend fun routeEvent(subCode: Int, data: ByteArray) {
        // Room-wide and peer-targeted broadcasts share one handler. Any other subcode falls
        // through the when and is ignored.
        when {
            subCode == SignalingProtocol.RoomRequestType.BROADCAST_MESSAGE.code ||
            subCode == SignalingProtocol.RoomRequestType.BROADCAST_TO_PEERS.code -> {
                handleBroadcastMessage(data)
            }
            subCode == SignalingProtocol.MediaRequestType.PEER_JOINED_BROADCAST.code -> {
                handleSpotlightBroadcast(data)
            }
        }
    }

    private fun handleBroadcastMessage(event: ByteArray) {
        val broadcastMessage = try {
            BroadcastMessage.ADAPTER.decode(event)
        } catch (e: Exception) {
            return
        }
        // Broadcasts of other types return here without logging. Only decode failures of a
        // spotlight payload are logged.
        if (broadcastMessage.type != "spotlight") return
        val assertion = try {
            // The payload is a byte string holding JSON. .jsonObject throws when the top level is
            // not an object, so arrays or primitives reach the catch and are logged.
            with(JsonConverter) { BaseHttpClient.defaultConfig.decodeFromByteString(broadcastMessage.payload) }.jsonObject
        } catch (e: Exception) {
            logger.error("SpotlightController::" +
                "invalid spotlight assertion received::${e.message}",
                meta = mapOf("room_message" to broadcastMessage.toString()))
            return
        }
        handleSpotlightAssertion(assertion)
    }

    /**
     * The peer-joined subscription is skipped for unauthorised users because
     * handleSpotlightBroadcast would return at once for them anyway.
     */
    private fun registerListeners(authorised: Boolean) {
        container.sockratesSocketService.addMessageListener(
            SignalingProtocol.RoomRequestType.BROADCAST_MESSAGE.code,
            socketEventListener
        )
        container.sockratesSocketService.addMessageListener(
            SignalingProtocol.RoomRequestType.BROADCAST_TO_PEERS.code,
            socketEventListener
        )
        if (authorised) {
            container.sockratesSocketService.addMessageListener(
                SignalingProtocol.MediaRequestType.PEER_JOINED_BROADCAST.code,
                socketEventListener
            )
        }
    }

    /**
     * Authorisation is read at reset time. If the user gains rights later, peer-joined events are
     * not subscribed until the next reset.
     */
    override fun onReset() {
        super.onReset()
        registerListeners(authorised = isUserAuthorised())
    }

    /**
     * Sent through the node socket's broadcast. The payload matches the one sent to a single peer.
     */
    override suspend fun applyActiveTab(tabId: String, tabType: ScreenShareType) {
        val payload = buildJsonObject {
            put("userId", meetingSession.userId)
            put("currentTab", toAssertion(tabId, tabType))
        }
        // Uses the "spotlight" type that handleBroadcastMessage filters on when receiving.
        hiveNodeSocket.broadcastMessage("spotlight", payload)
    }

    override suspend fun sendActiveTabToPeer(
        peerId: String,
        tabId: String,
        tabType: ScreenShareType
    ) {
        val payload = buildJsonObject {
            put("userId", meetingSession.userId)
            put("currentTab", toAssertion(tabId, tabType))
        }
        // The target list has exactly one element, so only peerId receives the payload.
        hiveNodeSocket.broadcastMessageToPeers("spotlight", listOf(peerId), payload)
    }

    class SocketEventListener(
        private val scope: CoroutineScope,
        private val controller: HiveSpotlightController
    ) : MessageListener {
        /**
         * onMessage is not suspending, so routing runs in a coroutine on scope. Events with no data
         * are dropped.
         */
        override fun onMessage(subCode: Int, message: String?, data: ByteArray?) {
            scope.launch {
                data ?: return@launch
                controller.routeEvent(subCode, data)
            }
        }
    }
}
