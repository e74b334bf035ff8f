/*
 * A plugin's named store and its mutable items, each a keyed JSON payload with a timestamp and a
 * peer.
 */
package app.plugin

import kotlinx.serialization.json.JsonElement

data class PluginStore(val pluginId: String, val storeName: String, val storeItems: MutableList<PluginStoreItem>) {

    data class PluginStoreItem(
        val timestamp: String,
        val peerId: String,
        val key: String,
        val payload: JsonElement
    )
}
