/*
 * Keeps a registry of every plugin passed in at construction, plus the subset currently active,
 * both keyed by plugin id. The public enable and remove calls check this participant's permissions
 * first and only then hand off to the subclass hooks. The protected local enable and disable
 * helpers change the active map only after the plugin's own local call succeeds, then emit to
 * listeners and give flutterNotifier a fresh list of active plugins. Joining the room starts
 * loading active plugins in the scope, and the suspend entry points run in the scope's coroutine
 * context.
 */
package app.plugin2

import base.EventEmitter
import controllers.ControllerEvent
import controllers.ControllerListener
import kotlinx.coroutines.CoroutineScope
import dyte.core.feat.DytePlugin as Plugin
import observability.Logger
import app.models.PluginPermissions
import app.util.JsonConverter
import app.util2.Result
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import meeting.listener.PluginListener
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

abstract class PluginsController(
    private val scope: CoroutineScope,
    private val selfPluginsPermissions: PluginPermissions,
    protected val pluginsInternalRoomJoinListenerStore: RoomJoinListenerStore,
    private val flutterNotifier: ControllerListener,
    plugins: List<Plugin>
) : EventEmitter<PluginListener>(), PluginsRepository, PluginMessageHandler,
    RoomJoinedListener {

    /**
     * Filled only in init; a later plugin with a duplicate id replaces the earlier one.
     */
    private val allPlugins = mutableMapOf<String, Plugin>()
    /**
     * Holds the same instances as allPlugins, since enabling copies the entry from there.
     */
    private val activePlugins = mutableMapOf<String, Plugin>()

    protected val logger = Logger

    protected fun getScope() = scope

    /**
     * Returns the live mutable map typed as Map, so reads see later enable and disable changes.
     */
    protected val activePluginsMap: Map<String, Plugin>
        get() = activePlugins

    protected fun getAllPluginsMap(): Map<String, Plugin> = allPlugins

    /**
     * Builds a new list on each read, so callers get a snapshot that does not follow later
     * changes.
     */
    val activePluginList: List<Plugin>
        get() = activePlugins.values.toList()

    val allPluginList: List<Plugin>
        get() = allPlugins.values.toList()

    /**
     * Each plugin gets this controller as host meeting and file provider before any enable or
     * disable can run.
     */
    init {
        for (plugin in plugins) {
            allPlugins[plugin.id] = plugin
            plugin.setHostMeeting(this)
            plugin.setFileProvider(this)
        }
    }

    protected abstract suspend fun setPluginActive(pluginId: String, active: Boolean): Result<Unit, Exception>

    protected abstract suspend fun deactivatePluginLocally(pluginId: String): Result<Unit, Exception>

    protected abstract suspend fun loadActivePlugins()

    /**
     * Without close permission this returns a Failure and leaves state untouched; otherwise it
     * returns whatever deactivatePluginLocally returns.
     */
    override suspend fun removePlugin(pluginId: String) = withContext(scope.coroutineContext) {
        if (!selfPluginsPermissions.getCanClose()) {
            logger.warn("DytePlugin::deactivatePlugin::failure permission denied")
            return@withContext Result.Failure(UnsupportedOperationException("Not permitted to deactivate plugin"))
        }

        deactivatePluginLocally(pluginId)
    }

    /**
     * The launch permission is required even when enabled is false.
     */
    override suspend fun setPluginEnabled(pluginId: String, enabled: Boolean) = withContext(scope.coroutineContext) {
        if (!selfPluginsPermissions.getCanLaunch()) {
            logger.warn("DytePlugin::activatePlugin::failure permission denied")
            return@withContext Result.Failure(UnsupportedOperationException("Not permitted to activate plugin"))
        }

        setPluginActive(pluginId, enabled)
    }

    protected suspend fun disablePluginLocallyAndNotify(pluginId: String) {
        // An id that is not active is ignored.
        val plugin = activePlugins[pluginId] ?: return
        val result = plugin.disableLocal()
        // If disableLocal fails, the plugin stays active and nothing is emitted.
        if (result is Result.Success) {
            activePlugins.remove(plugin.id)
            emitEvent { it.onPluginUpdated(plugin) }
            // The map is updated before this, so the list sent here already lacks the plugin.
            flutterNotifier.onLiveStreamStateChanged(ControllerEvent.ActivePluginsChanged(activePluginList))
        }
    }

    protected suspend fun enablePluginLocallyAndNotify(pluginId: String, enabledBy: String) {
        // The lookup uses allPlugins because the plugin is not active yet; unknown ids are
        // ignored.
        val plugin = allPlugins[pluginId] ?: return
        val result = plugin.enableLocal(enabledBy)
        if (result is Result.Success) {
            // Re-enabling an already active plugin just overwrites its own entry.
            activePlugins[plugin.id] = plugin
            emitEvent { it.onPluginRemoved(plugin) }
            flutterNotifier.onLiveStreamStateChanged(ControllerEvent.ActivePluginsChanged(activePluginList))
        }
    }

    override fun onRoomJoined() {
        // Launching lets the join callback return at once; failures in loadActivePlugins are
        // logged here and not rethrown.
        scope.launch {
            try {
                loadActivePlugins()
            } catch (e: Exception) {
                logger.errorException("DytePlugin::loadActivePlugins::failure", e)
            }
        }
    }

    open suspend fun onCleared() {
        withContext(scope.coroutineContext) {
            // Clears every registered plugin, active or not; neither map is emptied here.
            getAllPluginsMap().values.forEach { plugin -> plugin.clear() }
        }
    }

    protected fun sendCustomPluginEventToParent(plugin: Plugin, eventPayload: JsonObject) {
        // A missing eventName is logged and no event is emitted.
        val eventName = eventPayload["eventName"]?.jsonPrimitive?.content ?: run {
            logger.log("DytePlugin::sendCustomPluginEventToParent::error Event name is null")
            return
        }

        // An absent data field passes null on, but a conversion failure returns early, so no event
        // is emitted at all.
        val data = eventPayload["data"]?.let {
            try {
                JsonConverter.jsonToObject(it)
            } catch (e: Exception) {
                logger.log("DytePlugin::sendCustomPluginEventToParent::error ${e.message}")
                return
            }
        }
        emitEvent { it.onPluginEvent(plugin, eventName, data) }
    }

    protected fun sendPayloadToPlugin(pluginId: String, payload: JsonObject) {
        // Payloads for inactive or unknown ids are dropped without logging.
        val plugin = activePlugins[pluginId]

        if (plugin != null) {
            plugin.submitMessage(PluginMessage(payload))
        }
    }

    override suspend fun handleMessage(plugin: Plugin) = withContext(scope.coroutineContext) {
        // Emits only for plugins that are currently active.
        if (activePluginsMap.containsKey(plugin.id)) {
            emitEvent { it.onPluginAdded(plugin) }
        }
    }
}
