// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): plugins on both channels. The room keeps the active set (plugin id -> the user who
// enabled it) and each plugin's stores; activating or closing one needs the preset's plugin
// permission and a plugin from the data file, and goes to everyone in the room (the sender too,
// who turns it on when it hears it). Plugin events go to the other peers (or the named ones);
// store writes go to everyone, reads back to the asker. Pushes that answer a plugin's own request
// carry the request's id (the client hands it back to the plugin).
// Socket service (app/plugin/PluginAction): GET_PLUGINS -> EnablePluginsResponse; ADD_PLUGIN,
// ENABLE_PLUGIN_FOR_ROOM -> push EnablePluginResponse to the room; ENABLE_PLUGIN_FOR_PEERS -> to
// the peers; REMOVE_PLUGIN, DISABLE_PLUGIN_FOR_ROOM -> push DisablePluginResponse to the room;
// DISABLE_PLUGIN_FOR_PEERS -> to the peers; CUSTOM_PLUGIN_EVENT_TO_ROOM / _TO_PEERS -> push
// PluginEventResponse; STORE_INSERT_KEYS / STORE_DELETE_KEYS / STORE_DELETE -> push
// PluginStoreResponse to the room; STORE_GET_KEYS -> PluginStoreResponse to the asker.
// Room node: addPlugin / enablePluginForAll -> push websocket/enable-plugin {pluginId, enabledBy};
// removePlugin -> websocket/disable-plugin {pluginId}; enablePluginForUser / disablePluginForUser
// {peerIds | peerId} -> the same to those peers; pluginEvent {data, peerIds?} -> push
// websocket/plugin-event {id: plugin, ...}; storePluginData {storeName, data: {key: value}} ->
// push websocket/plugin-data {id, storeName, data: [items]}; getPluginData {storeName, keys} ->
// websocket/get-plugin-data; getPeerInfo {peerId} -> websocket/get-peer-info {peer};
// chatMessage from a plugin is the chat handler's. The plugin is named by payload.pluginId or
// payload.id, or is the room's one active plugin.
package server

import app.plugin.PluginAction
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import plugin.AddPluginRequest
import plugin.DisablePluginForPeersRequest
import plugin.DisablePluginForRoomRequest
import plugin.DisablePluginResponse
import plugin.EnablePluginForPeersRequest
import plugin.EnablePluginForRoomRequest
import plugin.EnablePluginResponse
import plugin.EnablePluginsResponse
import plugin.PluginEventResponse
import plugin.PluginEventToPeersRequest
import plugin.PluginEventToRoomRequest
import plugin.PluginStoreDeleteKeysRequest
import plugin.PluginStoreDeleteRequest
import plugin.PluginStoreGetKeysRequest
import plugin.PluginStoreInsertKeysRequest
import plugin.PluginStoreItem
import plugin.PluginStoreResponse
import plugin.RemovePluginRequest

/** Activates the plugin for the room; the error when the peer may not or there is no such plugin. */
private fun activate(state: MeetingState, peer: PeerState, pluginId: String): String? {
    if (!peer.preset.plugins) return "Permission denied: ${peer.preset.name} may not start plugins"
    if (state.data.plugins.none { it.str("id") == pluginId }) return "No plugin $pluginId"
    synchronized(peer.room) { peer.room.activePlugins[pluginId] = peer.userId }
    return null
}

private fun deactivate(peer: PeerState, pluginId: String): String? {
    if (!peer.preset.plugins) return "Permission denied: ${peer.preset.name} may not close plugins"
    return if (synchronized(peer.room) { peer.room.activePlugins.remove(pluginId) } == null) "Plugin $pluginId is not active" else null
}

private fun isActive(room: RoomState, pluginId: String) = synchronized(room) { pluginId in room.activePlugins }

private fun store(room: RoomState, pluginId: String, storeName: String) =
    synchronized(room) { room.pluginStores.getOrPut(pluginId) { HashMap() }.getOrPut(storeName) { LinkedHashMap() } }

private fun insert(peer: PeerState, pluginId: String, storeName: String, entries: List<Pair<String, JsonElement>>): List<StoreItem> {
    val items = store(peer.room, pluginId, storeName)
    val now = Instant.now().toString()
    return synchronized(peer.room) { entries.map { (key, payload) -> StoreItem(now, peer.peerId, key, payload).also { items[key] = it } } }
}

private fun read(room: RoomState, pluginId: String, storeName: String, keys: List<String>): List<StoreItem> {
    val items = store(room, pluginId, storeName)
    return synchronized(room) { if (keys.isEmpty()) items.values.toList() else keys.mapNotNull { items[it] } }
}

private fun delete(room: RoomState, pluginId: String, storeName: String, keys: List<String>): List<StoreItem> {
    val items = store(room, pluginId, storeName)
    return synchronized(room) { keys.mapNotNull { items.remove(it) } }
}

private fun json(bytes: ByteString?): JsonElement =
    bytes?.takeIf { it.size > 0 }?.let { runCatching { Json.parseToJsonElement(it.utf8()) }.getOrNull() } ?: EMPTY_OBJECT

private fun StoreItem.toProto() = PluginStoreItem(timestamp, peerId, key, payload.toString().encodeUtf8())

private fun StoreItem.json() = buildJsonObject {
    put("timestamp", timestamp)
    put("peerId", peerId)
    put("key", key)
    put("payload", payload)
}

fun installPlugins(state: MeetingState, socketService: SocketServiceEndpoint, roomNode: RoomNodeServer) {
    fun enabled(pluginId: String, by: String) = EnablePluginResponse(plugin_id = pluginId, enabled_by = by).encode()
    fun disabled(pluginId: String, by: String) = DisablePluginResponse(plugin_id = pluginId, disabled_by = by).encode()
    fun refusedSs(peer: PeerState, error: String?): Boolean {
        if (error != null) println("socket service: plugin request from ${peer.peerId} refused: $error")
        return error != null
    }

    socketService.on(PluginAction.GET_PLUGINS.wireId) { peer, _ ->
        EnablePluginsResponse(plugins = synchronized(peer.room) { peer.room.activePlugins.toList() }.map { (id, by) ->
            EnablePluginResponse(plugin_id = id, enabled_by = by)
        }).encode()
    }
    socketService.onRequest(PluginAction.ADD_PLUGIN.wireId) { request ->
        val pluginId = AddPluginRequest.ADAPTER.decode(request.payload).plugin_id
        if (!refusedSs(request.peer, activate(state, request.peer, pluginId))) {
            request.peer.room.ssPeers().push(request.event, enabled(pluginId, request.peer.userId))
        }
        null
    }
    socketService.onRequest(PluginAction.ENABLE_PLUGIN_FOR_ROOM.wireId) { request ->
        val pluginId = EnablePluginForRoomRequest.ADAPTER.decode(request.payload).plugin_id
        if (!refusedSs(request.peer, activate(state, request.peer, pluginId))) {
            request.peer.room.ssPeers().push(request.event, enabled(pluginId, request.peer.userId), request.messageId)
        }
        null
    }
    socketService.onRequest(PluginAction.ENABLE_PLUGIN_FOR_PEERS.wireId) { request ->
        val body = EnablePluginForPeersRequest.ADAPTER.decode(request.payload)
        if (!refusedSs(request.peer, if (request.peer.preset.plugins) null else "Permission denied")) {
            request.peer.room.ssPeers().filter { it.peerId in body.peer_ids }
                .push(request.event, enabled(body.plugin_id, request.peer.userId), request.messageId)
        }
        null
    }
    socketService.onRequest(PluginAction.REMOVE_PLUGIN.wireId) { request ->
        val pluginId = RemovePluginRequest.ADAPTER.decode(request.payload).plugin_id
        if (!refusedSs(request.peer, deactivate(request.peer, pluginId))) {
            request.peer.room.ssPeers().push(request.event, disabled(pluginId, request.peer.userId))
        }
        null
    }
    socketService.onRequest(PluginAction.DISABLE_PLUGIN_FOR_ROOM.wireId) { request ->
        val pluginId = DisablePluginForRoomRequest.ADAPTER.decode(request.payload).plugin_id
        if (!refusedSs(request.peer, deactivate(request.peer, pluginId))) {
            request.peer.room.ssPeers().push(request.event, disabled(pluginId, request.peer.userId), request.messageId)
        }
        null
    }
    socketService.onRequest(PluginAction.DISABLE_PLUGIN_FOR_PEERS.wireId) { request ->
        val body = DisablePluginForPeersRequest.ADAPTER.decode(request.payload)
        if (!refusedSs(request.peer, if (request.peer.preset.plugins) null else "Permission denied")) {
            request.peer.room.ssPeers().filter { it.peerId in body.peer_ids }
                .push(request.event, disabled(body.plugin_id, request.peer.userId), request.messageId)
        }
        null
    }
    socketService.onRequest(PluginAction.CUSTOM_PLUGIN_EVENT_TO_ROOM.wireId) { request ->
        val body = PluginEventToRoomRequest.ADAPTER.decode(request.payload)
        if (!refusedSs(request.peer, if (isActive(request.peer.room, body.pluginId)) null else "Plugin ${body.pluginId} is not active")) {
            request.peer.room.ssPeers().filter { it !== request.peer }
                .push(request.event, PluginEventResponse(body.pluginId, body.pluginData).encode(), request.messageId)
        }
        null
    }
    socketService.onRequest(PluginAction.CUSTOM_PLUGIN_EVENT_TO_PEERS.wireId) { request ->
        val body = PluginEventToPeersRequest.ADAPTER.decode(request.payload)
        if (!refusedSs(request.peer, if (isActive(request.peer.room, body.pluginId)) null else "Plugin ${body.pluginId} is not active")) {
            request.peer.room.ssPeers().filter { it.peerId in body.peerIds }
                .push(request.event, PluginEventResponse(body.pluginId, body.pluginData).encode(), request.messageId)
        }
        null
    }
    socketService.onRequest(PluginAction.STORE_INSERT_KEYS.wireId) { request ->
        val body = PluginStoreInsertKeysRequest.ADAPTER.decode(request.payload)
        val items = insert(request.peer, body.plugin_id, body.store_name, body.insert_keys.map { it.store_key to json(it.payload) })
        request.peer.room.ssPeers().push(request.event,
            PluginStoreResponse(body.plugin_id, body.store_name, items.map { it.toProto() }).encode(), request.messageId)
        null
    }
    socketService.onRequest(PluginAction.STORE_GET_KEYS.wireId) { request ->
        val body = PluginStoreGetKeysRequest.ADAPTER.decode(request.payload)
        val items = read(request.peer.room, body.plugin_id, body.store_name, body.get_keys.map { it.store_key })
        PluginStoreResponse(body.plugin_id, body.store_name, items.map { it.toProto() }).encode()
    }
    socketService.onRequest(PluginAction.STORE_DELETE_KEYS.wireId) { request ->
        val body = PluginStoreDeleteKeysRequest.ADAPTER.decode(request.payload)
        val items = delete(request.peer.room, body.pluginId, body.storeName, body.deleteKeys.map { it.store_key })
        request.peer.room.ssPeers().push(request.event,
            PluginStoreResponse(body.pluginId, body.storeName, items.map { it.toProto() }).encode(), request.messageId)
        null
    }
    socketService.onRequest(PluginAction.STORE_DELETE.wireId) { request ->
        val body = PluginStoreDeleteRequest.ADAPTER.decode(request.payload)
        synchronized(request.peer.room) { request.peer.room.pluginStores[body.plugin_id]?.remove(body.store_name) }
        request.peer.room.ssPeers().push(request.event, PluginStoreResponse(body.plugin_id, body.store_name).encode(), request.messageId)
        null
    }

    // Room node.
    fun pluginOf(room: RoomState, payload: JsonObject): String? = payload.str("pluginId") ?: payload.str("id")
        ?: synchronized(room) { room.activePlugins.keys.singleOrNull() }
    fun peerIds(payload: JsonObject) = (payload["peerIds"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content }
        ?: listOfNotNull(payload.str("peerId"))
    fun enable(peer: PeerState, pluginId: String?, to: List<PeerState>): String {
        if (pluginId == null) return refused("No plugin named")
        activate(state, peer, pluginId)?.let { return refused(it) }
        to.forEach { it.push("websocket/enable-plugin") { put("pluginId", pluginId); put("enabledBy", peer.userId) } }
        return done("websocket/enable-plugin") { put("pluginId", pluginId); put("enabledBy", peer.userId) }
    }
    fun disable(peer: PeerState, pluginId: String?, to: List<PeerState>, forRoom: Boolean): String {
        if (pluginId == null) return refused("No plugin named")
        (if (forRoom) deactivate(peer, pluginId) else null)?.let { return refused(it) }
        to.forEach { it.push("websocket/disable-plugin") { put("pluginId", pluginId); put("disabledBy", peer.userId) } }
        return done("websocket/disable-plugin") { put("pluginId", pluginId); put("disabledBy", peer.userId) }
    }

    roomNode.on("addPlugin") { peer, payload -> enable(peer, payload.str("id"), peer.room.rnPeers()) }
    roomNode.on("enablePluginForAll") { peer, payload -> enable(peer, pluginOf(peer.room, payload.obj("payload")), peer.room.rnPeers()) }
    roomNode.on("removePlugin") { peer, payload -> disable(peer, payload.str("id"), peer.room.rnPeers(), true) }
    roomNode.on("enablePluginForUser") { peer, payload ->
        val body = payload.obj("payload")
        if (!peer.preset.plugins) return@on refused("Permission denied: ${peer.preset.name} may not start plugins")
        val pluginId = pluginOf(peer.room, body) ?: return@on refused("No plugin named")
        val ids = peerIds(body)
        peer.room.rnPeers().filter { it.peerId in ids }.forEach { it.push("websocket/enable-plugin") { put("pluginId", pluginId); put("enabledBy", peer.userId) } }
        done("websocket/enable-plugin") { put("pluginId", pluginId); put("enabledBy", peer.userId) }
    }
    roomNode.on("disablePluginForUser") { peer, payload ->
        val body = payload.obj("payload")
        if (!peer.preset.plugins) return@on refused("Permission denied: ${peer.preset.name} may not close plugins")
        val ids = peerIds(body)
        disable(peer, pluginOf(peer.room, body), peer.room.rnPeers().filter { it.peerId in ids }, false)
    }
    roomNode.on("pluginEvent") { peer, payload ->
        val body = payload.obj("payload")
        val pluginId = pluginOf(peer.room, body)?.takeIf { isActive(peer.room, it) } ?: return@on refused("No active plugin for the event")
        val ids = peerIds(body)
        val event = buildJsonObject {
            body.forEach { (k, v) -> put(k, v) }
            put("id", pluginId)
            put("peerId", peer.peerId)
        }
        peer.room.rnPeers().filter { it !== peer && (ids.isEmpty() || it.peerId in ids) }.forEach { it.pushJson("websocket/plugin-event", event) }
        done("websocket/plugin-event") { event.forEach { (k, v) -> put(k, v) } }
    }
    roomNode.on("storePluginData") { peer, payload ->
        val body = payload.obj("payload")
        val pluginId = pluginOf(peer.room, body) ?: return@on refused("No plugin named")
        val storeName = body.str("storeName") ?: return@on refused("No store named")
        val items = insert(peer, pluginId, storeName, (body["data"] as? JsonObject ?: EMPTY_OBJECT).map { (k, v) -> k to v })
        val data = buildJsonObject {
            put("id", pluginId)
            put("storeName", storeName)
            put("data", JsonArray(items.map { it.json() }))
        }
        peer.room.rnPeers().forEach { it.pushJson("websocket/plugin-data", data) }
        done("websocket/store-plugin-data") { data.forEach { (k, v) -> put(k, v) } }
    }
    roomNode.on("getPluginData") { peer, payload ->
        val body = payload.obj("payload")
        val pluginId = pluginOf(peer.room, body) ?: return@on refused("No plugin named")
        val storeName = body.str("storeName") ?: return@on refused("No store named")
        val keys = (body["keys"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList()
        done("websocket/get-plugin-data") {
            body.forEach { (k, v) -> put(k, v) }
            put("id", pluginId)
            put("storeName", storeName)
            put("data", JsonArray(read(peer.room, pluginId, storeName, keys).map { it.json() }))
        }
    }
    roomNode.on("getPeerInfo") { peer, payload ->
        val body = payload.obj("payload").takeIf { it.isNotEmpty() } ?: payload
        val target = peer.room.find(body.str("peerId") ?: peer.peerId)?.takeIf { it.roomNodeJoined || it === peer }
            ?: return@on refused("No peer ${body.str("peerId")}")
        done("websocket/get-peer-info") {
            body.forEach { (k, v) -> put(k, v) }
            put("peer", buildJsonObject { target.json(this) })
        }
    }
}

/** The object under [key] (a plugin's relayed message carries its fields there), or this one. */
private fun JsonObject.obj(key: String): JsonObject = (this[key] as? JsonObject) ?: this
