/*
 * Connects plugins to a socket-based plugin service in two directions. Pushes collected from
 * socketHandler go through handleEvent: enable events record the initiator and enable the plugin
 * through the base class, disable events disable it, and custom events and store results reach the
 * plugin as {type, payload} JSON. The other way, sendPluginMessage reads a plugin's {type,
 * payload, id} message and either answers from local room state or forwards it to socketHandler
 * with that id. The enabledBy map is what the two paths share: it supplies the initiator ids in
 * replies.
 */
package app.plugin

import app.meeting.model.JoinedParticipant
import app.meeting.model.RoomParticipants
import app.meeting.model.SelfParticipant
import app.models.PluginPermissions
import app.plugin2.PluginEventListener
import app.plugin2.PluginMessage
import app.plugin2.PluginsController
import app.plugin2.RoomJoinListenerStore
import app.util2.Result
import controllers.ControllerListener
import dyte.core.feat.DytePlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Plugins over the socket service: activation and plugin data go through [socketHandler], and its
 * pushes keep the active set and the plugins' web views up to date.
 */
internal class SocketPluginController(
    private val galeryName: String,
    private val roomId: String,
    private val organizationId: String,
    private val socketHandler: PluginStore2,
    private val pluginChatSender: PluginEventListener,
    private val dyteParticipants: RoomParticipants,
    private val dyteSelfParticipant: SelfParticipant,
    coroutineScope: CoroutineScope,
    pluginsPermissions: PluginPermissions,
    onRoomJoinedListener: RoomJoinListenerStore,
    controllerListener: ControllerListener,
    plugins: List<DytePlugin>,
) : PluginsController(coroutineScope, pluginsPermissions, onRoomJoinedListener, controllerListener, plugins) {

    /** Who enabled each active plugin, as the server reported it. */
    private val enabledBy = mutableMapOf<String, String>()

    init {
        logger.info("DytePlugins::using socket-service plugins::")
        // Registers this controller as the room-join listener; onCleared removes that registration
        // again.
        onRoomJoinedListener.setListener(this)
        coroutineScope.launch {
            // Collection lasts as long as coroutineScope and handles one event at a time, so a
            // slow handleEvent holds back the next push.
            socketHandler.observeEntries().collect { handleEvent(it) }
        }
    }

    private suspend fun handleEvent(event: PluginEvent) {
        // The room and peers variants of enable and disable are handled alike here, and custom
        // events of both scopes reach the plugin as websocket/plugin-event with the raw
        // pluginData.
        when (event) {
            is PluginEvent.AddPlugin -> enable(event.pluginId, event.enabledBy)
            is PluginEvent.EnablePluginForRoom -> enable(event.pluginId, event.enabledBy)
            is PluginEvent.EnablePluginForPeers -> enable(event.pluginId, event.enabledBy)
            is PluginEvent.RemovePlugin -> disablePluginLocallyAndNotify(event.pluginId)
            is PluginEvent.DisablePluginForRoom -> disablePluginLocallyAndNotify(event.pluginId)
            is PluginEvent.DisablePluginForPeers -> disablePluginLocallyAndNotify(event.pluginId)
            is PluginEvent.CustomPluginEventToRoom -> sendToPlugin(event.pluginId, "websocket/plugin-event", event.pluginData)
            is PluginEvent.CustomPluginEventToPeers -> sendToPlugin(event.pluginId, "websocket/plugin-event", event.pluginData)
            is PluginEvent.StoreInsertKeys -> sendStore("websocket/plugin-data", event.pluginStore)
            is PluginEvent.StoreGetKeys -> sendStore("websocket/get-plugin-data", event.pluginStore)
            is PluginEvent.StoreDeleteKeys -> sendStore("websocket/delete-plugin-data", event.pluginStore)
            is PluginEvent.StoreDelete -> sendToPlugin(event.pluginId, "websocket/delete-plugin-store", buildJsonObject { put("storeName", event.storeName) })
        }
    }

    private suspend fun enable(pluginId: String, by: String) {
        // Written before enabling, so replies to the plugin can name its initiator; nothing in
        // this class removes the entry on disable, so it keeps the last initiator.
        enabledBy[pluginId] = by
        enablePluginLocallyAndNotify(pluginId, by)
    }

    private fun sendToPlugin(pluginId: String, type: String, payload: JsonElement) {
        // For example, sendToPlugin("p1", "websocket/plugin-event", x) delivers
        // {"type":"websocket/plugin-event","payload":x} to plugin p1.
        sendPayloadToPlugin(pluginId, buildJsonObject {
            put("type", type)
            put("payload", payload)
        })
    }

    private fun sendStore(type: String, store: PluginStore) {
        // The target plugin comes from store.pluginId. The data array holds one {timestamp,
        // peerId, key, payload} object per store item in list order, and an empty store gives [].
        sendToPlugin(store.pluginId, type, buildJsonObject {
            put("storeName", store.storeName)
            put("data", buildJsonArray {
                store.storeItems.forEach { item ->
                    add(buildJsonObject {
                        put("timestamp", item.timestamp)
                        put("peerId", item.peerId)
                        put("key", item.key)
                        put("payload", item.payload)
                    })
                }
            })
        })
    }

    override suspend fun setPluginActive(pluginId: String, active: Boolean): Result<Unit, Exception> {
        // Socket errors are caught, logged and returned as Result.Failure rather than thrown; the
        // active flag is passed on to addPlugin unchanged.
        return try {
            socketHandler.addPlugin(pluginId, active)
            Result.Success(Unit)
        } catch (e: Exception) {
            logger.errorException("DytePlugin::addPlugin::socket error", e)
            Result.Failure(e)
        }
    }

    override suspend fun deactivatePluginLocally(pluginId: String): Result<Unit, Exception> {
        // Same pattern as setPluginActive: a throwing removePlugin becomes Result.Failure.
        return try {
            socketHandler.removePlugin(pluginId)
            Result.Success(Unit)
        } catch (e: Exception) {
            logger.errorException("DytePlugin::removePlugin::socket error", e)
            Result.Failure(e)
        }
    }

    /**
     * Reconciles the local active set with the server's list: for example, local {a, b} and server
     * {b, c} disables a and enables b and c.
     */
    override suspend fun loadActivePlugins() {
        val active = socketHandler.getActivePlugins()
        val ids = active.mapTo(mutableSetOf()) { it.id }
        // The keys are copied first because disabling may change activePluginsMap while it is
        // being walked.
        activePluginsMap.keys.toList().forEach {
            if (!ids.contains(it)) disablePluginLocallyAndNotify(it)
        }
        // Already active plugins are enabled again as well, which refreshes their enabledBy entry.
        active.forEach { enable(it.id, it.enabledBy) }
    }

    private fun peerJson(peer: JoinedParticipant) = buildJsonObject {
        // The one peer shape used by getJoinedPeers, getRoomState and getPeerInfo; displayName
        // comes from name.
        put("id", peer.id)
        put("userId", peer.userId)
        put("displayName", peer.name)
    }

    private fun peersJson() = buildJsonArray {
        dyteParticipants.getJoinedParticipants().forEach { peer -> add(peerJson(peer)) }
    }

    /** Answers the plugin's requests locally or relays them to the socket service. */
    override suspend fun sendPluginMessage(pluginId: String, message: PluginMessage) {
        // Runs the whole handling in the context of the base class's scope, whatever context the
        // caller is in.
        withContext(getScope().coroutineContext) {
            val msgData = message.message
            // A message without "type" is dropped silently; a "type" that is not a JSON primitive
            // makes jsonPrimitive throw.
            val messageType = msgData["type"]?.jsonPrimitive?.content ?: return@withContext
            // A missing or non-object payload counts as an empty object, so replies then carry
            // only the keys they add.
            val payload = msgData["payload"] as? JsonObject ?: JsonObject(emptyMap())
            // May be null; it is passed to the socket calls as it is.
            val messageId = msgData["id"]?.jsonPrimitive?.content
            // Replies echo the plugin's payload with the new keys added, and a new key overwrites
            // one of the same name: getPeerInfo with {"peerId":"p2","x":1} answers
            // {"peerId":"p2","x":1,"peer":{…}}.
            fun reply(type: String, fill: MutableMap<String, JsonElement>.() -> Unit) {
                val out = payload.toMutableMap().apply(fill)
                sendPayloadToPlugin(pluginId, buildJsonObject {
                    put("type", type)
                    put("payload", JsonObject(out))
                })
            }
            val initiatorUserId = enabledBy[pluginId]
            // The initiator's peer id is the joined participant with the recorded user id, or
            // self's id when self has that user id, else null.
            val initiatorPeerId = dyteParticipants.getJoinedParticipants().find { it.userId == initiatorUserId }?.id
                ?: if (initiatorUserId == dyteSelfParticipant.userId) dyteSelfParticipant.id else null
            when (messageType) {
                "getPluginInitiatorId" -> reply("websocket/get-plugin-initiator-peer-id") {
                    // Null ids go out as JSON null, not as missing keys.
                    put("pluginInitiatorPeerId", JsonPrimitive(initiatorPeerId))
                }
                "getPluginInitiatorUserId" -> reply("websocket/get-plugin-initiator-user-id") {
                    put("pluginInitiatorUserId", JsonPrimitive(initiatorUserId))
                }
                "getJoinedPeers" -> reply("websocket/get-joined-peers") { put("peers", peersJson()) }
                "getRoomState" -> reply("websocket/get-room-state") {
                    put("roomName", JsonPrimitive(roomId))
                    put("displayTitle", JsonPrimitive(galeryName))
                    put("organizationId", JsonPrimitive(organizationId))
                    put("pluginInitiatorPeerId", JsonPrimitive(initiatorPeerId))
                    put("pluginInitiatorUserId", JsonPrimitive(initiatorUserId))
                    put("peers", peersJson())
                    put("currentPeer", JsonPrimitive(dyteSelfParticipant.id))
                }
                "getPeerInfo" -> reply("websocket/get-peer-info") {
                    // Without a peerId the request is about self; "peer" is added only when a
                    // joined participant or self has that id.
                    val peerId = payload["peerId"]?.jsonPrimitive?.content ?: dyteSelfParticipant.id
                    put("peerId", JsonPrimitive(peerId))
                    (dyteParticipants.getJoinedParticipants() + dyteSelfParticipant).find { it.id == peerId }
                        ?.let { put("peer", peerJson(it)) }
                }
                "pluginEventToParent" -> {
                    // Events from a plugin that is not locally active are dropped.
                    val plugin = activePluginsMap[pluginId] ?: return@withContext
                    sendCustomPluginEventToParent(plugin, payload)
                }
                "chatMessage" -> pluginChatSender.onPluginEvent(payload.toString())
                "pluginEvent" -> {
                    // No peerIds, or an empty list, sends the event to the whole room; otherwise
                    // it goes only to the listed peers.
                    val peers = payload["peerIds"]?.jsonArray?.map { it.jsonPrimitive.content }
                    // Without a "data" key the whole payload is sent, peerIds included.
                    val data = payload["data"] ?: payload
                    if (peers.isNullOrEmpty()) socketHandler.sendCustomEventToRoom(pluginId, data, messageId)
                    else socketHandler.sendCustomEventToPeers(pluginId, peers, data, messageId)
                }
                "storePluginData" -> {
                    val storeName = payload["storeName"]?.jsonPrimitive?.content ?: return@withContext
                    // Each key of the data object becomes one entry; data that is not an object
                    // throws, and missing data still sends an empty insert.
                    val entries = payload["data"]?.jsonObject?.map { (k, v) -> PluginStore2.PluginStoreKeyEntry(k, v) } ?: emptyList()
                    socketHandler.storeInsertKeys(pluginId, storeName, entries, messageId)
                }
                "getPluginData" -> {
                    val storeName = payload["storeName"]?.jsonPrimitive?.content ?: return@withContext
                    // Missing keys still sends the request, with an empty key list.
                    val keys = payload["keys"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
                    socketHandler.storeGetKeys(pluginId, storeName, keys, messageId)
                }
                "enablePluginForAll" -> socketHandler.enablePluginForRoom(pluginId, messageId)
                "enablePluginForUser" -> socketHandler.enablePluginForPeers(pluginId, peerIds(payload), messageId)
                "disablePluginForUser" -> socketHandler.disablePluginForPeers(pluginId, peerIds(payload), messageId)
                else -> Unit
            }
        }
    }

    /**
     * A peerIds array wins over a single peerId, which becomes a one-element list; with neither,
     * the list is empty and is still forwarded.
     */
    private fun peerIds(payload: JsonObject): List<String> =
        payload["peerIds"]?.jsonArray?.map { it.jsonPrimitive.content }
            ?: listOfNotNull(payload["peerId"]?.jsonPrimitive?.content)

    override suspend fun onCleared() {
        // Drops the room-join listener set in init before the base class clears its own state.
        pluginsInternalRoomJoinListenerStore.clearListener()
        super.onCleared()
    }
}
