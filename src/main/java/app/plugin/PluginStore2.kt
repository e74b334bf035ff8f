/*
 * Declares a coroutine-based contract for managing plugins: adding and removing them, enabling or
 * disabling them for a room or for tagged peers, inserting, reading and deleting keyed entries per
 * plugin version, and sending custom JSON events. Every member except the event stream is a
 * suspend function, so callers must invoke them from a coroutine or another suspend function.
 */
package app.plugin

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement

/**
 * PluginStore2 with suspend functions
 */
interface PluginStore2 {
    suspend fun storeDelete(pluginId: String, state: String, typeOperation: String?)
    suspend fun disablePluginForRoom(id: String, version: String?)
    suspend fun enablePluginForRoom(id: String, ip: String?)
    suspend fun addPlugin(pluginId: String, isEnabled: Boolean)
    suspend fun storeDeleteKeys(pluginId: String, version: String, dependencies: List<String>, typeOperation: String?)
    suspend fun storeInsertKeys(pluginId: String, version: String, entries: List<PluginStoreKeyEntry>, typeOperation: String?)
    suspend fun enablePluginForPeers(pluginId: String, tags: List<String>, typeOperation: String?)

    /**
     * Not a suspend function: it returns a Flow at once, and PluginEvent values arrive only while
     * a caller collects that Flow inside a coroutine.
     */
    fun observeEntries(): Flow<PluginEvent>

    suspend fun sendCustomEventToPeers(pluginId: String, peers: List<String>, payload: JsonElement, typeOperation: String?)
    suspend fun sendCustomEventToRoom(pluginId: String, payload: JsonElement, typeOperation: String?)
    suspend fun getActivePlugins(): List<ActivePlugin>
    suspend fun disablePluginForPeers(pluginId: String, tags: List<String>, typeOperation: String?)
    suspend fun storeGetKeys(pluginId: String, version: String, dependencies: List<String>, typeOperation: String?)
    suspend fun removePlugin(pluginId: String)

    data class ActivePlugin(val id: String, val enabledBy: String)
    data class PluginStoreKeyEntry(val key: String, val payload: JsonElement?)
}
