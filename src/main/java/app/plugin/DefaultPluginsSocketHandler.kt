/*
 * Connects a plugin API to a socket connection. Each outgoing operation encodes one request
 * message with its ADAPTER and passes the bytes to SocketService.send under a PluginAction wire
 * id. Incoming messages for the same twelve wire ids are turned into PluginEvent values on a Flow.
 * Outgoing JSON payloads travel as UTF-8 text inside ByteString fields, and incoming ones are
 * parsed back with the same injected Json. The inbound path runs from the listener callback
 * through decodeAndEmit into the flow's channel, and the listeners are registered only while a
 * collector of observeEntries is active; getActivePlugins is the only call that waits for a reply,
 * through requestResponse.
 */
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
 * Keeps no mutable state of its own. socketService carries all traffic, and json is used in both
 * directions for plugin payloads, so encoding and parsing share its configuration.
 */
class DefaultPluginsSocketHandler(
    private val socketService: SocketService,
    private val json: Json,
) : PluginStore2 {
    /**
     * Each collection builds a fresh listener and registers it for all twelve codes, so two
     * collectors get two listeners and each receives its own copy of every event. flowOn moves the
     * producer block to Dispatchers.Default, but onMessage itself runs on whatever thread
     * SocketService calls it from.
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
                        // this@callbackFlow is the ProducerScope, passed along so decodeAndEmit
                        // can push into the flow's channel from inside a plain callback that is
                        // not a coroutine.
                        decodeAndEmit(code, eventId, bs, this@callbackFlow)
                    }
                }
            // Registration happens before awaitClose suspends, so only messages that arrive from
            // this point on reach the collector. Nothing delivered before collection started is
            // replayed.
            registerListeners(listener)
            // Runs when the collector cancels or the channel closes. Without this block, nothing
            // here would remove the listener once collection ends.
            awaitClose { unregisterListeners(listener) }
        }.flowOn(Dispatchers.Default)

    /**
     * Sends only key names, as StoreKeys without a payload, and an empty list still produces a
     * request. The method returns nothing; incoming STORE_GET_KEYS messages become StoreGetKeys
     * events on observeEntries instead.
     */
    override suspend fun storeGetKeys(
        pluginId: String,
        storeName: String,
        keys: List<String>,
        peerId: String?,
    ) {
        // peerId is forwarded unchanged as messageId. Every sender in this class that takes a
        // peerId does the same.
        socketService.send(
            type = PluginAction.STORE_GET_KEYS.wireId,
            data =
                PluginStoreGetKeysRequest.ADAPTER.encode(
                    PluginStoreGetKeysRequest(
                        plugin_id = pluginId,
                        store_name = storeName,
                        get_keys = keys.map { StoreKeys(it) },
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * As in storeGetKeys, each key becomes a StoreKeys carrying only the key. The request bytes
     * are fully encoded before the suspending send begins.
     */
    override suspend fun storeDeleteKeys(
        pluginId: String,
        storeName: String,
        keys: List<String>,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.STORE_DELETE_KEYS.wireId,
            data =
                PluginStoreDeleteKeysRequest.ADAPTER.encode(
                    PluginStoreDeleteKeysRequest(
                        plugin_id = pluginId,
                        store_name = storeName,
                        delete_keys = keys.map { StoreKeys(it) },
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * An entry with a null payload is sent as a bare key. A non-null payload goes through
     * encodeRoomData, so with a compact Json the value {"a":1} becomes a 7-byte ByteString.
     */
    override suspend fun storeInsertKeys(
        pluginId: String,
        storeName: String,
        entries: List<PluginStore2.PluginStoreKeyEntry>,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.STORE_INSERT_KEYS.wireId,
            data =
                PluginStoreInsertKeysRequest.ADAPTER.encode(
                    PluginStoreInsertKeysRequest(
                        plugin_id = pluginId,
                        store_name = storeName,
                        insert_keys = entries.map { StoreKeys(it.key, it.payload?.let { payload -> encodeRoomData(json, payload) }) },
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * Carries only the plugin and store names, with no key list. Incoming STORE_DELETE messages
     * are likewise reduced to these two fields in decodeAndEmit.
     */
    override suspend fun storeDelete(
        pluginId: String,
        storeName: String,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.STORE_DELETE.wireId,
            data =
                PluginStoreDeleteRequest.ADAPTER.encode(
                    PluginStoreDeleteRequest(
                        plugin_id = pluginId,
                        store_name = storeName,
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * Unlike most senders here, this method takes no peerId.
     */
    override suspend fun addPlugin(
        pluginId: String,
        staggered: Boolean,
    ) {
        // Sends ADD_PLUGIN with the staggered flag. No messageId is passed, so SocketService
        // picks one.
        socketService.send(
            type = PluginAction.ADD_PLUGIN.wireId,
            data =
                AddPluginRequest.ADAPTER.encode(
                    AddPluginRequest(
                        plugin_id = pluginId,
                        staggered = staggered,
                    ),
                ),
        )
    }

    /**
     * The body holds only plugin_id. The room scope and the direction come from the wire id and
     * the request type, and the same holds for enablePluginForRoom below.
     */
    override suspend fun disablePluginForRoom(
        pluginId: String,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.DISABLE_PLUGIN_FOR_ROOM.wireId,
            data =
                DisablePluginForRoomRequest.ADAPTER.encode(
                    DisablePluginForRoomRequest(
                        plugin_id = pluginId,
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * Mirrors disablePluginForRoom, using ENABLE_PLUGIN_FOR_ROOM and EnablePluginForRoomRequest.
     */
    override suspend fun enablePluginForRoom(
        pluginId: String,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.ENABLE_PLUGIN_FOR_ROOM.wireId,
            data =
                EnablePluginForRoomRequest.ADAPTER.encode(
                    EnablePluginForRoomRequest(
                        plugin_id = pluginId,
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * Sends only plugin_id and no messageId. Incoming REMOVE_PLUGIN messages are decoded as
     * DisablePluginResponse and produce RemovePlugin events that carry no event id.
     */
    override suspend fun removePlugin(pluginId: String) {
        socketService.send(
            type = PluginAction.REMOVE_PLUGIN.wireId,
            data =
                RemovePluginRequest.ADAPTER.encode(
                    RemovePluginRequest(
                        plugin_id = pluginId,
                    ),
                ),
        )
    }

    /**
     * The tags list is written into the peer_ids field unchanged, and an empty list is sent as is
     * rather than rejected.
     */
    override suspend fun enablePluginForPeers(
        pluginId: String,
        tags: List<String>,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.ENABLE_PLUGIN_FOR_PEERS.wireId,
            data =
                EnablePluginForPeersRequest.ADAPTER.encode(
                    EnablePluginForPeersRequest(
                        plugin_id = pluginId,
                        peer_ids = tags,
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * Mirrors enablePluginForPeers with DISABLE_PLUGIN_FOR_PEERS, and tags again fill peer_ids.
     */
    override suspend fun disablePluginForPeers(
        pluginId: String,
        tags: List<String>,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.DISABLE_PLUGIN_FOR_PEERS.wireId,
            data =
                DisablePluginForPeersRequest.ADAPTER.encode(
                    DisablePluginForPeersRequest(
                        plugin_id = pluginId,
                        peer_ids = tags,
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * eventData can be any JsonElement. It is serialized to text, then to UTF-8 bytes, before it
     * goes into plugin_data, and incoming custom events are parsed back with decodePeerData.
     */
    override suspend fun sendCustomEventToRoom(
        pluginId: String,
        eventData: JsonElement,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.CUSTOM_PLUGIN_EVENT_TO_ROOM.wireId,
            data =
                PluginEventToRoomRequest.ADAPTER.encode(
                    PluginEventToRoomRequest(
                        plugin_id = pluginId,
                        plugin_data = encodeRoomData(json, eventData),
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * Uses the same payload encoding as sendCustomEventToRoom, and adds the tags list as peer_ids.
     */
    override suspend fun sendCustomEventToPeers(
        pluginId: String,
        tags: List<String>,
        eventData: JsonElement,
        peerId: String?,
    ) {
        socketService.send(
            type = PluginAction.CUSTOM_PLUGIN_EVENT_TO_PEERS.wireId,
            data =
                PluginEventToPeersRequest.ADAPTER.encode(
                    PluginEventToPeersRequest(
                        plugin_id = pluginId,
                        peer_ids = tags,
                        plugin_data = encodeRoomData(json, eventData),
                    ),
                ),
            messageId = peerId,
        )
    }

    /**
     * Returns emptyList when requestResponse yields null, because the return inside the elvis
     * leaves the whole function from within the try. Otherwise each decoded entry maps plugin_id
     * to id and enabled_by to enabledBy, keeping the order in which the entries were decoded.
     */
    override suspend fun getActivePlugins(): List<PluginStore2.ActivePlugin> =
        try {
            val bs =
                socketService.requestResponse(
                    type = PluginAction.GET_PLUGINS.wireId,
                    data = null,
                ) ?: return emptyList()
            val decodedResponse = EnablePluginsResponse.ADAPTER.decode(bs)
            decodedResponse.plugins.map { plugin ->
                PluginStore2.ActivePlugin(
                    id = plugin.plugin_id,
                    enabledBy = plugin.enabled_by,
                )
            }
        } catch (e: Exception) {
            // Any exception from the request, the decoding or the mapping is replaced by a new
            // Exception with this fixed message. The caught exception is not attached as its
            // cause.
            throw Exception("Failed to get active plugins from server")
        }

    /**
     * This list must hold the same twelve wire ids as unregisterListeners and the when in
     * decodeAndEmit. A code added here but not in unregisterListeners stays registered after the
     * flow closes, and a code missing from the when is delivered but dropped.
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
     * Mirrors registerListeners, and each removal passes the same listener instance that was
     * added.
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
        // The try covers both decoding and mapping, so a malformed body is caught here and does
        // not propagate as an exception out of onMessage into SocketService.
        try {
            val event =
                when (code) {
                    // The add and remove events carry no eventId. Only the peer-, room- and
                    // store-scoped events keep the id from the socket message.
                    PluginAction.ADD_PLUGIN.wireId ->
                        bs?.let(EnablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.AddPlugin(
                                pluginId = pluginResponse.plugin_id,
                                enabledBy = pluginResponse.enabled_by,
                            )
                        }

                    // Enable messages of every scope share EnablePluginResponse, so they differ
                    // only by the wire id and by the PluginEvent subtype chosen here.
                    PluginAction.ENABLE_PLUGIN_FOR_PEERS.wireId ->
                        bs?.let(EnablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.EnablePluginForPeers(
                                id = eventId,
                                pluginId = pluginResponse.plugin_id,
                                enabledBy = pluginResponse.enabled_by,
                            )
                        }

                    PluginAction.ENABLE_PLUGIN_FOR_ROOM.wireId ->
                        bs?.let(EnablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.EnablePluginForRoom(
                                id = eventId,
                                pluginId = pluginResponse.plugin_id,
                                enabledBy = pluginResponse.enabled_by,
                            )
                        }

                    // REMOVE_PLUGIN and both disable scopes share DisablePluginResponse and expose
                    // disabled_by rather than enabled_by.
                    PluginAction.REMOVE_PLUGIN.wireId ->
                        bs?.let(DisablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.RemovePlugin(
                                pluginId = pluginResponse.plugin_id,
                                disabledBy = pluginResponse.disabled_by,
                            )
                        }

                    PluginAction.DISABLE_PLUGIN_FOR_PEERS.wireId ->
                        bs?.let(DisablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.DisablePluginForPeers(
                                id = eventId,
                                pluginId = pluginResponse.plugin_id,
                                disabledBy = pluginResponse.disabled_by,
                            )
                        }

                    PluginAction.DISABLE_PLUGIN_FOR_ROOM.wireId ->
                        bs?.let(DisablePluginResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.DisablePluginForRoom(
                                id = eventId,
                                pluginId = pluginResponse.plugin_id,
                                disabledBy = pluginResponse.disabled_by,
                            )
                        }

                    // decodePeerData throws if pluginData is not valid JSON. That exception falls
                    // to the catch below and the whole event is dropped, whereas a bad store item
                    // payload falls back to an empty object.
                    PluginAction.CUSTOM_PLUGIN_EVENT_TO_PEERS.wireId ->
                        bs?.let(PluginEventResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.CustomPluginEventToPeers(
                                id = eventId,
                                pluginId = pluginResponse.pluginId,
                                pluginData = decodePeerData(json, pluginResponse.pluginData),
                            )
                        }

                    PluginAction.CUSTOM_PLUGIN_EVENT_TO_ROOM.wireId ->
                        bs?.let(PluginEventResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.CustomPluginEventToRoom(
                                id = eventId,
                                pluginId = pluginResponse.pluginId,
                                pluginData = decodePeerData(json, pluginResponse.pluginData),
                            )
                        }

                    // The three key-level store events decode PluginStoreResponse and convert
                    // every item through mapStoreData.
                    PluginAction.STORE_INSERT_KEYS.wireId ->
                        bs?.let(PluginStoreResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.StoreInsertKeys(
                                id = eventId,
                                pluginStore = mapStoreData(pluginResponse, json),
                            )
                        }

                    PluginAction.STORE_GET_KEYS.wireId ->
                        bs?.let(PluginStoreResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.StoreGetKeys(
                                id = eventId,
                                pluginStore = mapStoreData(pluginResponse, json),
                            )
                        }

                    PluginAction.STORE_DELETE_KEYS.wireId ->
                        bs?.let(PluginStoreResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.StoreDeleteKeys(
                                id = eventId,
                                pluginStore = mapStoreData(pluginResponse, json),
                            )
                        }

                    // STORE_DELETE decodes the same response type but keeps only plugin_id and
                    // store_name, ignoring any store_items it contains.
                    PluginAction.STORE_DELETE.wireId ->
                        bs?.let(PluginStoreResponse.ADAPTER::decode)?.let { pluginResponse ->
                            PluginEvent.StoreDelete(
                                id = eventId,
                                pluginId = pluginResponse.plugin_id,
                                storeName = pluginResponse.store_name,
                            )
                        }

                    else -> null
                }
            // trySend does not suspend. If the channel buffer is full or already closed, the event
            // is not delivered and the returned result is ignored.
            event?.let { collector.trySend(it) }
        } catch (e: Exception) {
        }
    }

    /**
     * The helpers are stateless and take json as a parameter, so the companion needs no reference
     * to a handler instance.
     */
    companion object {
        /**
         * Converts the bytes to a String as UTF-8 and parses it. Text that is not valid JSON,
         * including an empty body, makes this throw.
         */
        private fun decodePeerData(json: Json, data: ByteString): JsonElement = json.parseToJsonElement(data.utf8())

        /**
         * Serializes with JsonElement.serializer() and then encodes the text as UTF-8, so
         * decodePeerData applied to the result parses the same text back.
         */
        private fun encodeRoomData(json: Json, data: JsonElement): ByteString =
            json.encodeToString(
                JsonElement.serializer(),
                data,
            ).encodeUtf8()

        /**
         * An empty store_items list yields an empty mutable list. Each item's timestamp, peer_id
         * and store_key pass through unchanged, and only the payload is parsed.
         */
        private fun mapStoreData(response: PluginStoreResponse, json: Json): PluginStore =
            PluginStore(
                pluginId = response.plugin_id,
                storeName = response.store_name,
                storeItems =
                    response.store_items.map { item ->
                        PluginStore.PluginStoreItem(
                            timestamp = item.timestamp,
                            peerId = item.peer_id,
                            key = item.store_key,
                            // An item whose payload is not valid JSON gets an empty object.
                            payload =
                                try {
                                    // Catching the error per item means one unparsable payload
                                    // does not reach the catch in decodeAndEmit, which would drop
                                    // the entire store event.
                                    decodePeerData(json, item.payload)
                                } catch (e: Exception) {
                                    JsonObject(emptyMap())
                                },
                        )
                    }.toMutableList(),
            )
    }
}
