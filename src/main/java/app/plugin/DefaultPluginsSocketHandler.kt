package app.plugin

import id.MessageListener
import id.SocketService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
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
import plugin.PluginStoreResponse
import plugin.RemovePluginRequest
import plugin.StoreKeys

/**
 * Implements PluginStore2 over SocketService. Every write is a one-way send of a message encoded
 * with its ADAPTER, and no reply comes back from these methods. Server pushes for the same codes
 * reach callers only through observeEntries. getActivePlugins is the only request that waits for a
 * response.
 */
class DefaultPluginsSocketHandler(
    private val socketService: SocketService,
    private val json: Json,
) : PluginStore2 {
    /**
     * This flow is cold, so each collector registers its own listener and gets its own copy of
     * every matching message.
     */
    override fun observeEntries(): Flow<PluginEvent> =
        callbackFlow {
            val listener =
                object : MessageListener {
                    override fun onMessage(
                        code: Int,
                        eventId: String?,
                        bs: ByteArray?,
                    ) {
                        // The listener runs on whatever thread SocketService calls back on.
                        // decodeAndEmit never suspends there, because it uses trySend.
                        decodeAndEmit(code, eventId, bs, this@callbackFlow)
                    }
                }
            // The listener is registered before awaitClose, so no message is missed while the flow
            // is being set up.
            registerListeners(listener)
            // awaitClose holds the producer open until the collector cancels. The same listener is
            // then removed from every code it was added to.
            awaitClose { unregisterListeners(listener) }
        }.flowOn(Dispatchers.Default)

    override suspend fun updatePluginDependencies(
        pluginId: String,
        storeName: String,
        keys: List<String>,
        peerId: String?,
    ) {
        // Sends the STORE_GET_KEYS code. Each key is wrapped in StoreKeys with no payload, and the
        // keys keep the order of the list.
        socketService.send(
            code = PluginAction.STORE_GET_KEYS.wireId,
            request =
                PluginStoreGetKeysRequest.ADAPTER.encode(
                    PluginStoreGetKeysRequest(
                        pluginId = pluginId,
                        storeName = storeName,
                        keys = keys.map { StoreKeys(it) },
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun setPluginDependencies(
        pluginId: String,
        storeName: String,
        keys: List<String>,
        peerId: String?,
    ) {
        // Sends the STORE_DELETE_KEYS code, with keys only and no payloads.
        socketService.send(
            code = PluginAction.STORE_DELETE_KEYS.wireId,
            request =
                PluginStoreDeleteKeysRequest.ADAPTER.encode(
                    PluginStoreDeleteKeysRequest(
                        pluginId = pluginId,
                        storeName = storeName,
                        keys = keys.map { StoreKeys(it) },
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun savePluginEntries(
        pluginId: String,
        storeName: String,
        entries: List<PluginStore2.PluginStoreKeyEntry>,
        peerId: String?,
    ) {
        // An entry with a null payload goes out as a key without data. A non-null payload is sent
        // as UTF-8 JSON text.
        socketService.send(
            code = PluginAction.STORE_INSERT_KEYS.wireId,
            request =
                PluginStoreInsertKeysRequest.ADAPTER.encode(
                    PluginStoreInsertKeysRequest(
                        pluginId = pluginId,
                        storeName = storeName,
                        keys = entries.map { StoreKeys(it.key, it.payload?.let { payload -> encodeRoomData(json, payload) }) },
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun setPluginState(
        pluginId: String,
        storeName: String,
        peerId: String?,
    ) {
        // Sends STORE_DELETE for the whole store, named only by pluginId and storeName.
        socketService.send(
            code = PluginAction.STORE_DELETE.wireId,
            request =
                PluginStoreDeleteRequest.ADAPTER.encode(
                    PluginStoreDeleteRequest(
                        pluginId = pluginId,
                        storeName = storeName,
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun setPluginEnabled(
        pluginId: String,
        staggered: Boolean,
    ) {
        // Sends ADD_PLUGIN with `staggered` as the enabled flag. No targetPeerId is passed, so
        // SocketService's default target applies.
        socketService.send(
            code = PluginAction.ADD_PLUGIN.wireId,
            request =
                AddPluginRequest.ADAPTER.encode(
                    AddPluginRequest(
                        pluginId = pluginId,
                        enabled = staggered,
                    ),
                ),
        )
    }

    override suspend fun savePluginVersion(
        pluginId: String,
        peerId: String?,
    ) {
        // Sends the DISABLE_PLUGIN_FOR_ROOM code.
        socketService.send(
            code = PluginAction.DISABLE_PLUGIN_FOR_ROOM.wireId,
            request =
                DisablePluginForRoomRequest.ADAPTER.encode(
                    DisablePluginForRoomRequest(
                        pluginId = pluginId,
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun removePlugin(
        pluginId: String,
        peerId: String?,
    ) {
        // Sends the ENABLE_PLUGIN_FOR_ROOM code.
        socketService.send(
            code = PluginAction.ENABLE_PLUGIN_FOR_ROOM.wireId,
            request =
                EnablePluginForRoomRequest.ADAPTER.encode(
                    EnablePluginForRoomRequest(
                        pluginId = pluginId,
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun deletePlugin(pluginId: String) {
        // Sends REMOVE_PLUGIN with no targetPeerId.
        socketService.send(
            code = PluginAction.REMOVE_PLUGIN.wireId,
            request =
                RemovePluginRequest.ADAPTER.encode(
                    RemovePluginRequest(
                        pluginId = pluginId,
                    ),
                ),
        )
    }

    override suspend fun setPluginTags(
        pluginId: String,
        tags: List<String>,
        peerId: String?,
    ) {
        // Sends ENABLE_PLUGIN_FOR_PEERS, with `tags` passed as the peerIds list.
        socketService.send(
            code = PluginAction.ENABLE_PLUGIN_FOR_PEERS.wireId,
            request =
                EnablePluginForPeersRequest.ADAPTER.encode(
                    EnablePluginForPeersRequest(
                        pluginId = pluginId,
                        peerIds = tags,
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun removePluginTags(
        pluginId: String,
        tags: List<String>,
        peerId: String?,
    ) {
        // Sends DISABLE_PLUGIN_FOR_PEERS, with `tags` passed as the peerIds list.
        socketService.send(
            code = PluginAction.DISABLE_PLUGIN_FOR_PEERS.wireId,
            request =
                DisablePluginForPeersRequest.ADAPTER.encode(
                    DisablePluginForPeersRequest(
                        pluginId = pluginId,
                        peerIds = tags,
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun sendCustomEventToRoom(
        pluginId: String,
        eventData: JsonElement,
        peerId: String?,
    ) {
        // The event JSON is serialized to text and sent as UTF-8 bytes in pluginData.
        socketService.send(
            code = PluginAction.CUSTOM_PLUGIN_EVENT_TO_ROOM.wireId,
            request =
                PluginEventToRoomRequest.ADAPTER.encode(
                    PluginEventToRoomRequest(
                        pluginId = pluginId,
                        pluginData = encodeRoomData(json, eventData),
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun sendCustomEventToPeers(
        pluginId: String,
        tags: List<String>,
        eventData: JsonElement,
        peerId: String?,
    ) {
        // The same JSON encoding is used as for room events, and `tags` is sent as peerIds.
        socketService.send(
            code = PluginAction.CUSTOM_PLUGIN_EVENT_TO_PEERS.wireId,
            request =
                PluginEventToPeersRequest.ADAPTER.encode(
                    PluginEventToPeersRequest(
                        pluginId = pluginId,
                        peerIds = tags,
                        pluginData = encodeRoomData(json, eventData),
                    ),
                ),
            targetPeerId = peerId,
        )
    }

    override suspend fun getActivePlugins(): List<PluginStore2.ActivePlugin> =
        try {
            // GET_PLUGINS carries no request body.
            val bs =
                socketService.requestResponse(
                    code = PluginAction.GET_PLUGINS.wireId,
                    request = null,
                ) ?: return emptyList()
            // Any failure, whether transport or decode, surfaces as one Exception with a fixed
            // message, and the original cause is not attached.
            val decodedResponse = EnablePluginsResponse.ADAPTER.decode(bs)
            decodedResponse.plugins.map { plugin ->
                PluginStore2.ActivePlugin(
                    id = plugin.pluginId,
                    enabledBy = plugin.enabledBy,
                )
            }
        } catch (e: Exception) {
            throw Exception("Failed to get active plugins from server")
        }

    /**
     * This list must stay identical to unregisterListeners and match the branches in
     * decodeAndEmit. A code added in one place and not the others is either never delivered or
     * never removed. GET_PLUGINS is absent because it is handled by requestResponse.
     */
    private fun registerListeners(listener: MessageListener) {
        socketService.addMessageListener(PluginAction.ADD_PLUGIN.wireId, listener)
        socketService.addMessageListener(PluginAction.ENABLE_PLUGIN_FOR_PEERS.wireId, listener)
        socketService.addMessageListener(PluginAction.ENABLE_PLUGIN_FOR_ROOM.wireId, listener)
        socketService.addMessageListener(PluginAction.REMOVE_PLUGIN.wireId, listener)
        socketService.addMessageListener(PluginAction.DISABLE_PLUGIN_FOR_PEERS.wireId, listener)
        socketService.addMessageListener(PluginAction.DISABLE_PLUGIN_FOR_ROOM.wireId, listener)
        socketService.addMessageListener(PluginAction.CUSTOM_PLUGIN_EVENT_TO_PEERS.wireId, listener)
        socketService.addMessageListener(PluginAction.CUSTOM_PLUGIN_EVENT_TO_ROOM.wireId, listener)
        socketService.addMessageListener(PluginAction.STORE_INSERT_KEYS.wireId, listener)
        socketService.addMessageListener(PluginAction.STORE_GET_KEYS.wireId, listener)
        socketService.addMessageListener(PluginAction.STORE_DELETE_KEYS.wireId, listener)
        socketService.addMessageListener(PluginAction.STORE_DELETE.wireId, listener)
    }

    /**
     * Mirrors registerListeners code for code.
     */
    private fun unregisterListeners(listener: MessageListener) {
        socketService.removeMessageListener(PluginAction.ADD_PLUGIN.wireId, listener)
        socketService.removeMessageListener(PluginAction.ENABLE_PLUGIN_FOR_PEERS.wireId, listener)
        socketService.removeMessageListener(PluginAction.ENABLE_PLUGIN_FOR_ROOM.wireId, listener)
        socketService.removeMessageListener(PluginAction.REMOVE_PLUGIN.wireId, listener)
        socketService.removeMessageListener(PluginAction.DISABLE_PLUGIN_FOR_PEERS.wireId, listener)
        socketService.removeMessageListener(PluginAction.DISABLE_PLUGIN_FOR_ROOM.wireId, listener)
        socketService.removeMessageListener(PluginAction.CUSTOM_PLUGIN_EVENT_TO_PEERS.wireId, listener)
        socketService.removeMessageListener(PluginAction.CUSTOM_PLUGIN_EVENT_TO_ROOM.wireId, listener)
        socketService.removeMessageListener(PluginAction.STORE_INSERT_KEYS.wireId, listener)
        socketService.removeMessageListener(PluginAction.STORE_GET_KEYS.wireId, listener)
        socketService.removeMessageListener(PluginAction.STORE_DELETE_KEYS.wireId, listener)
        socketService.removeMessageListener(PluginAction.STORE_DELETE.wireId, listener)
    }

    // Messages that are missing, unknown or fail to decode are dropped silently.
    private fun decodeAndEmit(
        code: Int,
        eventId: String?,
        bs: ByteArray?,
        collector: ProducerScope<PluginEvent>,
    ) {
        try {
            val event =
                when (code) {
                    // ADD_PLUGIN and REMOVE_PLUGIN events carry no eventId. The other codes pass
                    // the eventId through, and it may be null.
                    PluginAction.ADD_PLUGIN.wireId ->
                        bs?.let(EnablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.AddPlugin(
                                pluginId = pluginResponse.pluginId,
                                enabledBy = pluginResponse.enabledBy,
                            )
                        }

                    PluginAction.ENABLE_PLUGIN_FOR_PEERS.wireId ->
                        bs?.let(EnablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.EnablePluginForPeers(
                                eventId = eventId,
                                pluginId = pluginResponse.pluginId,
                                enabledBy = pluginResponse.enabledBy,
                            )
                        }

                    PluginAction.ENABLE_PLUGIN_FOR_ROOM.wireId ->
                        bs?.let(EnablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.EnablePluginForRoom(
                                eventId = eventId,
                                pluginId = pluginResponse.pluginId,
                                enabledBy = pluginResponse.enabledBy,
                            )
                        }

                    // Enable and disable codes decode different message types. Mixing up the
                    // adapter here would throw, and the message would be dropped.
                    PluginAction.REMOVE_PLUGIN.wireId ->
                        bs?.let(DisablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.RemovePlugin(
                                pluginId = pluginResponse.pluginId,
                                disabledBy = pluginResponse.disabledBy,
                            )
                        }

                    PluginAction.DISABLE_PLUGIN_FOR_PEERS.wireId ->
                        bs?.let(DisablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.DisablePluginForPeers(
                                eventId = eventId,
                                pluginId = pluginResponse.pluginId,
                                disabledBy = pluginResponse.disabledBy,
                            )
                        }

                    PluginAction.DISABLE_PLUGIN_FOR_ROOM.wireId ->
                        bs?.let(DisablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.DisablePluginForRoom(
                                eventId = eventId,
                                pluginId = pluginResponse.pluginId,
                                disabledBy = pluginResponse.disabledBy,
                            )
                        }

                    // Invalid JSON in pluginData makes decodePeerData throw. The catch below then
                    // drops the whole event, unlike store items, which fall back to an empty
                    // object.
                    PluginAction.CUSTOM_PLUGIN_EVENT_TO_PEERS.wireId ->
                        bs?.let(PluginEventResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.CustomPluginEventToPeers(
                                eventId = eventId,
                                pluginId = pluginResponse.pluginId,
                                data = decodePeerData(json, pluginResponse.pluginData),
                            )
                        }

                    PluginAction.CUSTOM_PLUGIN_EVENT_TO_ROOM.wireId ->
                        bs?.let(PluginEventResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.CustomPluginEventToRoom(
                                eventId = eventId,
                                pluginId = pluginResponse.pluginId,
                                data = decodePeerData(json, pluginResponse.pluginData),
                            )
                        }

                    PluginAction.STORE_INSERT_KEYS.wireId ->
                        bs?.let(PluginStoreResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.StoreInsertKeys(
                                eventId = eventId,
                                data = mapStoreData(pluginResponse, json),
                            )
                        }

                    PluginAction.STORE_GET_KEYS.wireId ->
                        bs?.let(PluginStoreResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.StoreGetKeys(
                                eventId = eventId,
                                data = mapStoreData(pluginResponse, json),
                            )
                        }

                    PluginAction.STORE_DELETE_KEYS.wireId ->
                        bs?.let(PluginStoreResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.StoreDeleteKeys(
                                eventId = eventId,
                                data = mapStoreData(pluginResponse, json),
                            )
                        }

                    // Only pluginId and storeName are used. Any storeItems in this response are
                    // ignored.
                    PluginAction.STORE_DELETE.wireId ->
                        bs?.let(PluginStoreResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.StoreDelete(
                                eventId = eventId,
                                pluginId = pluginResponse.pluginId,
                                storeName = pluginResponse.storeName,
                            )
                        }

                    else -> null
                }
            // trySend does not suspend. When the channel buffer is full or the flow has closed,
            // the event is lost and the result is not checked.
            event?.let { collector.trySend(it) }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Reads the bytes as UTF-8 and parses them as JSON. Invalid text throws.
         */
        private fun decodePeerData(json: Json, data: ByteString): JsonElement = json.parseToJsonElement(data.utf8())

        /**
         * Uses the injected Json configuration. For example, JsonPrimitive(5) becomes the text
         * "5", which is one UTF-8 byte.
         */
        private fun encodeRoomData(json: Json, data: JsonElement): ByteString =
            json.encodeToString(
                JsonElement.serializer(),
                data,
            ).encodeUtf8()

        /**
         * Store items keep the server's order. The timestamp, peerId and key of each item are
         * copied unchanged.
         */
        private fun mapStoreData(response: PluginStoreResponse, json: Json): PluginStore =
            PluginStore(
                pluginId = response.pluginId,
                storeName = response.storeName,
                storeItems =
                    response.storeItems.map { item ->
                        PluginStore.PluginStoreItem(
                            timeStamp = item.timestamp,
                            peerId = item.peerId,
                            key = item.storeKey,
                            // An item whose payload is not valid JSON gets an empty object.
                            data =
                                try {
                                    // A parse failure here affects only this item, not the rest of
                                    // the store.
                                    decodePeerData(json, item.payload)
                                } catch (e: Exception) {
                                    JsonObject(emptyMap())
                                },
                        )
                    },
            )
    }
}
