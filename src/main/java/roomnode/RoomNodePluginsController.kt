/*
 * Keeps the local record of active plugins in step with a room-node socket and relays traffic
 * between plugins and that socket. Construction registers one listener for four plugin event
 * types, and each delivered event is handled in its own coroutine and dispatched by type to the
 * enable, disable or forward handlers. Add and remove requests go out as socket requests, and
 * their string replies are decoded into a success flag that becomes a Result. Messages from a
 * plugin are routed by their "type": some are answered from a freshly fetched room state, and the
 * rest are relayed raw, with the socket's reply sent back to the plugin.
 */
package roomnode

import app.models.PluginPermissions
import app.plugin2.PluginMessage
import app.plugin2.PluginsController
import app.plugin2.RoomJoinListenerStore
import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import app.util2.Result
import controllers.ControllerListener
import dyte.core.feat.DytePlugin
import dyte.observability.DyteLogger
import dyte.socket.inbound.MeetingPeerUser
import dyte.socket.inbound.PluginDisabledEvent
import dyte.socket.inbound.PluginEnabledEvent
import dyte.socket.inbound.PluginEventMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import socket.events.InboundMeetingEvent
import socket.outbound.WebSocketRoomStateModel
import kotlinx.serialization.Serializable
import socket2.MessageEventListener
import socket2.MessageParser
import socket2.SocketService

/**
 * The socket, parser and self id are kept as fields for the handlers below; scope, permissions,
 * the join-listener store, notifier and plugin list are passed to the parent, which owns
 * activePluginsMap and the notify helpers.
 */
internal class RoomNodePluginsController(
    private val json: Json,
    private val roomNodeSocket: SocketService,
    private val socketIoMessageResponseParser: MessageParser,
    private val selfParticipantId: String,
    scope: CoroutineScope,
    selfPluginsPermissions: PluginPermissions,
    pluginsInternalRoomJoinListenerStore: RoomJoinListenerStore,
    flutterNotifier: ControllerListener,
    plugins: List<DytePlugin>
) : PluginsController(
    scope = scope,
    selfPluginsPermissions = selfPluginsPermissions,
    pluginsInternalRoomJoinListenerStore = pluginsInternalRoomJoinListenerStore,
    flutterNotifier = flutterNotifier,
    plugins = plugins
) {

    /**
     * Property initializers run before the init block, so this listener already exists when
     * registerSocketListeners hands it to the socket.
     */
    private val socketListener = PluginSocketListener(scope, this)

    /**
     * Wiring happens at construction, so socket events can arrive as soon as the object exists;
     * setListener registers this controller with the store, and onCleared undoes that.
     */
    init {
        DyteLogger.info("Info DytePlugins::using room-node plugins::")
        registerSocketListeners()
        pluginsInternalRoomJoinListenerStore.setListener(this)
    }

    /**
     * The same listener instance serves all four event types; handleSocketEvent tells them apart
     * by eventType.
     */
    private fun registerSocketListeners() {
        val socket = roomNodeSocket
        socket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PLUGIN_ENABLED, socketListener)
        socket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PLUGIN_DISABLED, socketListener)
        socket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PLUGIN_DATA, socketListener)
        socket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PLUGIN_EVENT, socketListener)
    }

    /**
     * Disabling has no guard, so a disable event for a plugin with no entry still reaches the
     * parent helper.
     */
    private suspend fun handlePluginDisabled(event: PluginDisabledEvent) {
        DyteLogger.debug("DytePlugin::onDisablePlugin::")
        disablePluginLocallyAndNotify(event.pluginId)
    }

    private suspend fun handlePluginEnabled(event: PluginEnabledEvent) {
        DyteLogger.debug("DytePlugin::onEnablePlugin::")
        // Example: enabledBy "" is skipped; an entry with isActive true is skipped; a missing
        // entry gives null, and null != true, so it is enabled.
        if (event.enabledBy.isNotBlank() && activePluginsMap[event.pluginId]?.isActive != true) {
            enablePluginLocallyAndNotify(
                pluginId = event.pluginId,
                enabledBy = event.enabledBy
            )
        }
    }

    /**
     * Each payload is cast to the class that matches its event type; event types outside these
     * four are ignored.
     */
    private suspend fun handleSocketEvent(event: InboundMeetingEvent) {
        when (event.eventType) {
            WebSocketEvent.WEB_SOCKET_PLUGIN_ENABLED -> {
                handlePluginEnabled(event.payload as PluginEnabledEvent)
            }
            WebSocketEvent.WEB_SOCKET_PLUGIN_DISABLED -> {
                handlePluginDisabled(event.payload as PluginDisabledEvent)
            }
            WebSocketEvent.WEB_SOCKET_PLUGIN_DATA, WebSocketEvent.WEB_SOCKET_PLUGIN_EVENT -> {
                handlePluginSocketMessage(
                    eventType = event.eventType.value,
                    payload = event.payload as PluginEventMessage
                )
            }
            else -> {}
        }
    }

    private fun handlePluginSocketMessage(
        eventType: String,
        payload: PluginEventMessage
    ) {
        DyteLogger.debug("DytePlugin::onPluginSocketMessage::$eventType")
        // A payload without an "id" is dropped. Example: a data event whose payload is
        // {"id":"p1","x":1} becomes {"type":<event value>,"payload":{"id":"p1","x":1}} and is sent
        // to plugin p1.
        val pluginId = payload.payload["id"]?.jsonPrimitive?.content ?: return
        val message = buildJsonObject {
            put("type", eventType)
            put("payload", payload.payload)
        }
        sendPayloadToPlugin(
            pluginId = pluginId,
            payload = message
        )
    }

    /**
     * The staggered flag travels in the request body; failure is returned in three ways: the
     * request throws, the reply does not decode, or it reports success false.
     */
    override suspend fun setPluginActive(
        pluginId: String,
        staggered: Boolean
    ): Result<Unit, Exception> {
        DyteLogger.debug("DytePlugin::addPlugin::")

        val payload = buildJsonObject {
            put("id", pluginId)
            put("staggered", staggered)
        }

        val responseMessage = try {
            roomNodeSocket.requestString(
                method = RequestMethod.ADD_ROOM_PLUGIN,
                data = payload
            )
        } catch (e: Exception) {
            logger.errorException("DytePlugin::addPlugin::socket error", e)
            return Result.Failure(e)
        }

        // SocketResponse defaults success to false, so a reply that decodes but has no success
        // field counts as a failure.
        val parsed = try {
            json.decodeFromString(
                SocketResponse.serializer(),
                responseMessage
            )
        } catch (e: Exception) {
            logger.errorException("DytePlugin::addPlugin::response parse error", e)
            return Result.Failure(e)
        }
        if (parsed.success) {
            logger.debug("DytePlugin::addPlugin::success")
        } else {
            logger.error("DytePlugin::addPlugin::err response")
            return Result.Failure(Exception("DytePlugin::addPlugin::err response"))
        }
        return Result.Success(Unit)
    }

    /**
     * Plugin ids here are the peerId values of the room-state participants; stale local entries
     * are disabled first, then every listed participant is enabled.
     */
    override suspend fun loadActivePlugins() {
        DyteLogger.debug("DytePlugin::loadActivePlugins::")
        val roomState = (socketIoMessageResponseParser.parse(roomNodeSocket.requestString(
            RequestMethod.GET_ROOM_STATE,
            null
        )).payload as WebSocketRoomStateModel).roomState
        val participants = roomState.participants
        val models = participants.mapTo(mutableSetOf()) {
            it.peerId
        }

        // The keys are copied into a list, so the loop walks a snapshot even if disabling changes
        // the map.
        activePluginsMap.keys.toList().forEach {
            if (!models.contains(it))
                disablePluginLocallyAndNotify(it)
        }


        // Unlike handlePluginEnabled, this path has no blank or isActive check, and a null userId
        // is passed on as "".
        participants.forEach {
            enablePluginLocallyAndNotify(
                pluginId = it.peerId,
                enabledBy = it.userId ?: ""
            )
        }
    }

    /**
     * The store listener is cleared before the parent's cleanup, which reverses the setListener
     * call in init.
     */
    override suspend fun onCleared() {
        pluginsInternalRoomJoinListenerStore.clearListener()
        super.onCleared()
    }

    /**
     * The flow matches setPluginActive but uses a remove request with only the id; the local
     * disable is left to the plugin-disabled event or to loadActivePlugins.
     */
    override suspend fun deactivatePluginLocally(pluginId: String): Result<Unit, Exception> {
        logger.debug("DytePlugin::removePlugin::")

        val payload = buildJsonObject {
            put("id", pluginId)
        }

        val responseMessage = try {
            roomNodeSocket.requestString(
                method = RequestMethod.REMOVE_ROOM_PLUGIN,
                data = payload
            )
        } catch (e: Exception) {
            logger.errorException("DytePlugin::removePlugin::socket error", e)
            return Result.Failure(e)
        }

        val parsed = try {
            json.decodeFromString(
                SocketResponse.serializer(),
                responseMessage
            )
        } catch (e: Exception) {
            logger.errorException("DytePlugin::removePlugin::response parse error", e)
            return Result.Failure(e)
        }
        if (parsed.success) {
            logger.debug("DytePlugin::removePlugin::success")
        } else {
            logger.error("DytePlugin::removePlugin::err response")
            return Result.Failure(Exception("DytePlugin::removePlugin::err response"))
        }
        return Result.Success(Unit)
    }

    override suspend fun sendPluginMessage(pluginId: String, message: PluginMessage) {
        // The work runs in the scope's context; a message without a "type" gets no reply.
        withContext(getScope().coroutineContext) {
            val msgData = message.message
            val messageType = msgData["type"]?.jsonPrimitive?.content ?: return@withContext

            when (messageType) {
                "getPluginInitiatorId" -> {
                    // The initiator is found in two lookups: the participant whose peerId equals
                    // the plugin id gives a userId, then the peer with that userId gives the peer
                    // id; if either lookup fails, nothing is sent.
                    val roomState = (socketIoMessageResponseParser.parse(roomNodeSocket.requestString(
                        RequestMethod.GET_ROOM_STATE,
                        null
                    )).payload as WebSocketRoomStateModel).roomState
                    val userId = roomState.participants
                        .find { it.peerId == pluginId }
                        ?.userId ?: return@withContext
                    val peerId = roomState.peers
                        .find { it.userId == userId }
                        ?.peerId ?: return@withContext
                    val response = buildJsonObject {
                        put("type", "websocket/get-plugin-initiator-peer-id")
                        putJsonObject("payload") {
                            // Fields from the request payload are copied first, so the added key
                            // replaces any field of the same name the plugin sent.
                            msgData["payload"]?.jsonObject?.forEach { (k, v) -> put(k, v) }
                            put("pluginInitiatorPeerId", peerId)
                        }
                    }
                    sendPayloadToPlugin(pluginId, response)
                }

                "pluginEventToParent" -> {
                    // Events from plugins with no active entry, or with a payload that is not an
                    // object, are not forwarded.
                    val plugin = activePluginsMap[pluginId] ?: return@withContext
                    val payload = msgData["payload"] as? JsonObject
                    if (payload == null) {
                        logger.info("PluginsController::onPluginMessage $messageType::payload is null")
                        return@withContext
                    }
                    sendCustomPluginEventToParent(plugin, payload)
                }

                "getRoomState" -> {
                    // This uses the same two-step initiator lookup, and it also fails silently;
                    // the reply adds room details and the full peer list encoded as JSON.
                    val roomState = (socketIoMessageResponseParser.parse(roomNodeSocket.requestString(
                        RequestMethod.GET_ROOM_STATE,
                        null
                    )).payload as WebSocketRoomStateModel).roomState
                    val userId = roomState.participants
                        .find { it.peerId == pluginId }
                        ?.userId ?: return@withContext
                    val peerId = roomState.peers
                        .find { it.userId == userId }
                        ?.peerId ?: return@withContext
                    val response = buildJsonObject {
                        put("type", "websocket/get-room-state")
                        putJsonObject("payload") {
                            msgData["payload"]?.jsonObject?.forEach { (k, v) -> put(k, v) }
                            put("roomName", roomState.roomName)
                            put("pluginInitiatorPeerId", peerId)
                            put("pluginInitiatorUserId", userId)
                            put("peers", json.encodeToJsonElement(
                                ListSerializer(MeetingPeerUser.serializer()),
                                roomState.peers
                            ))
                            put("displayTitle", roomState.displayTitle)
                            put("roomUUID", roomState.roomUUID)
                            // currentPeer is this client's own participant id, not the
                            // initiator's.
                            put("currentPeer", selfParticipantId)
                        }
                    }
                    sendPayloadToPlugin(pluginId, response)
                }

                "getJoinedPeers" -> {
                    // No lookup is needed, so this reply is sent whenever the room state can be
                    // fetched and parsed.
                    val roomState = (socketIoMessageResponseParser.parse(roomNodeSocket.requestString(
                        RequestMethod.GET_ROOM_STATE,
                        null
                    )).payload as WebSocketRoomStateModel).roomState
                    val response = buildJsonObject {
                        put("type", "websocket/get-joined-peers")
                        putJsonObject("payload") {
                            msgData["payload"]?.jsonObject?.forEach { (k, v) -> put(k, v) }
                            put("peers", json.encodeToJsonElement(
                                ListSerializer(MeetingPeerUser.serializer()),
                                roomState.peers
                            ))
                        }
                    }
                    sendPayloadToPlugin(pluginId, response)
                }

                "getPluginInitiatorUserId" -> {
                    val roomState = (socketIoMessageResponseParser.parse(roomNodeSocket.requestString(
                        RequestMethod.GET_ROOM_STATE,
                        null
                    )).payload as WebSocketRoomStateModel).roomState
                    // Only the first lookup is needed, so this can answer even when the initiator
                    // has no entry in peers.
                    val userId = roomState.participants
                        .find { it.peerId == pluginId }
                        ?.userId ?: return@withContext
                    val response = buildJsonObject {
                        put("type", "websocket/get-plugin-initiator-user-id")
                        putJsonObject("payload") {
                            msgData["payload"]?.jsonObject?.forEach { (k, v) -> put(k, v) }
                            put("pluginInitiatorUserId", userId)
                        }
                    }
                    sendPayloadToPlugin(pluginId, response)
                }

                "getPeerInfo" -> {
                    // With no payload or no "peerId", the request is answered for this client's
                    // own participant id.
                    val requestPayload = msgData["payload"]?.jsonObject
                    val peerId = requestPayload?.get("peerId")?.jsonPrimitive?.content ?: selfParticipantId
                    val response = buildJsonObject {
                        put("type", messageType)
                        putJsonObject("payload") {
                            msgData["payload"]?.jsonObject?.forEach { (k, v) -> put(k, v) }
                            put("peerId", peerId)
                        }
                    }
                    // The reply keeps the request's type, and the socket's string reply, not the
                    // built object, is parsed and sent to the plugin.
                    val rawResponse = roomNodeSocket.parsePayloadToString(response)
                    sendPayloadToPlugin(pluginId, json.parseToJsonElement(rawResponse).jsonObject)
                }

                // Relayed to the room node as is; its reply goes back to the plugin
                "storePluginData",
                "chatMessage",
                "enablePluginForAll",
                "getPluginData",
                "disablePluginForUser",
                "pluginEvent",
                "enablePluginForUser" -> {
                    val response = roomNodeSocket.parsePayloadToString(msgData)
                    sendPayloadToPlugin(pluginId, json.parseToJsonElement(response).jsonObject)
                }

                else -> Unit
            }
        }
    }

    /**
     * onMessageEvent launches and returns at once, so this listener does not serialize the
     * handling of consecutive events, and an exception in a handler surfaces in the scope rather
     * than at the socket.
     */
    class PluginSocketListener(
        private val scope: CoroutineScope,
        private val roomNodePluginsController: RoomNodePluginsController
    ) : MessageEventListener {

        override suspend fun onMessageEvent(
            event: InboundMeetingEvent
        ) {
            scope.launch {
                roomNodePluginsController.handleSocketEvent(event)
            }
        }
    }

    /** The room node's reply to plugin add and remove requests. */
    @Serializable
    private data class SocketResponse(val success: Boolean = false)
}
