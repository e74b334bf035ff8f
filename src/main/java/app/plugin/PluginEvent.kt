/*
 * Models plugin messages as a sealed hierarchy in which each variant fixes its numeric type to the
 * wireId of the matching PluginAction, so a variant's type always follows that action's encoded
 * code. Variants carry an optional id plus plugin-specific fields. Custom events hold free-form
 * JSON, and store operations wrap a PluginStore.
 */
package app.plugin

import kotlinx.serialization.json.JsonElement

/**
 * The id defaults to null; variants that override it pass the same value to this constructor, so
 * the base property and the override agree.
 */
sealed class PluginEvent(val type: Int, open val id: String? = null) {

    /**
     * AddPlugin and RemovePlugin pass no id, so their id is always null.
     */
    data class AddPlugin(
        val pluginId: String,
        val enabledBy: String
    ) : PluginEvent(PluginAction.ADD_PLUGIN.wireId)

    data class CustomPluginEventToPeers(
        override val id: String?,
        val pluginId: String,
        val pluginData: JsonElement
    ) : PluginEvent(PluginAction.CUSTOM_PLUGIN_EVENT_TO_PEERS.wireId, id)

    data class CustomPluginEventToRoom(
        override val id: String?,
        val pluginId: String,
        val pluginData: JsonElement
    ) : PluginEvent(PluginAction.CUSTOM_PLUGIN_EVENT_TO_ROOM.wireId, id)

    data class DisablePluginForPeers(
        override val id: String?,
        val pluginId: String,
        val disabledBy: String
    ) : PluginEvent(PluginAction.DISABLE_PLUGIN_FOR_PEERS.wireId, id)

    data class DisablePluginForRoom(
        override val id: String?,
        val pluginId: String,
        val disabledBy: String
    ) : PluginEvent(PluginAction.DISABLE_PLUGIN_FOR_ROOM.wireId, id)

    data class EnablePluginForPeers(
        override val id: String?,
        val pluginId: String,
        val enabledBy: String
    ) : PluginEvent(PluginAction.ENABLE_PLUGIN_FOR_PEERS.wireId, id)

    data class EnablePluginForRoom(
        override val id: String?,
        val pluginId: String,
        val enabledBy: String
    ) : PluginEvent(PluginAction.ENABLE_PLUGIN_FOR_ROOM.wireId, id)

    data class RemovePlugin(
        val pluginId: String,
        val disabledBy: String
    ) : PluginEvent(PluginAction.REMOVE_PLUGIN.wireId)

    /**
     * StoreDelete names the store by pluginId and storeName directly, while the key-level store
     * events carry a whole PluginStore.
     */
    data class StoreDelete(override val id: String?, val pluginId: String, val storeName: String) :
        PluginEvent(PluginAction.STORE_DELETE.wireId, id)

    data class StoreDeleteKeys(override val id: String?, val pluginStore: PluginStore) :
        PluginEvent(PluginAction.STORE_DELETE_KEYS.wireId, id)

    data class StoreGetKeys(override val id: String?, val pluginStore: PluginStore) :
        PluginEvent(PluginAction.STORE_GET_KEYS.wireId, id)

    data class StoreInsertKeys(override val id: String?, val pluginStore: PluginStore) :
        PluginEvent(PluginAction.STORE_INSERT_KEYS.wireId, id)
}
