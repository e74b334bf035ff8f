/*
 * Sets up plugins for a meeting by fetching the plugin catalogue, keeping the entries whose ids
 * were enabled and turning them into plugin objects. It then hands them to one of two controllers,
 * chosen by the transport type. Both controllers share one room-join listener holder, which is
 * registered with the internal event emitter after the controller is built. They also share one
 * coroutine scope, which runs on a single thread shared by every call.
 */
package plugin.factory

import app.evbenor.presign.NetworkService
import app.media2.UtilsProvider
import app.models.PluginPermissions
import app.meeting.model.RoomParticipants
import app.meeting.model.SelfParticipant
import app.plugin.DefaultPluginsSocketHandler
import app.plugin.SocketPluginController
import app.plugin2.PluginEventListener
import app.plugin2.RoomJoinListenerHolder
import base.EventEmitter
import base.RoomListener
import controllers.ControllerListener
import dyte.core.feat.DytePlugins
import dyte.core.feat.DytePlugin
import io.evbenor.core.network.models.PluginDataResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.serialization.json.Json
import roomnode.RoomNodePluginsController
import socket2.MessageParser
import socket2.SocketService as RoomNodeSocket
import id.SocketService

internal class DytePluginsFactory(
    private val meetingTitle: String,
    private val roomName: String,
    private val organizationId: String,
    private val selfPluginsPermissions: PluginPermissions,
    private val roomNodeSocket: RoomNodeSocket,
    private val socketService: SocketService,
    private val pluginsApi: NetworkService,
    private val dyteBaseUrl: String,
    private val webViewProvider: UtilsProvider,
    private val internalEventsEmitter: EventEmitter<RoomListener>,
    private val socketIoMessageResponseParser: MessageParser,
    private val pluginChatSender: PluginEventListener,
    private val dyteParticipants: RoomParticipants,
    private val dyteSelfParticipant: SelfParticipant,
    private val flutterNotifier: ControllerListener,
) {
    suspend fun create(
        type: String,
        pluginsEnabled: String,
    ): DytePlugins {
        // encodeDefaults writes properties left at their default values, and ignoreUnknownKeys
        // lets decoding skip fields the models do not declare.
        val json = Json {
            encodeDefaults = true
            ignoreUnknownKeys = true
        }
        // Each call creates a new scope, but all of them run on the one thread held in the
        // companion object.
        val coroutineScope =
            CoroutineScope(pluginsContext)
        // Ids are split on commas without trimming, so "a,b" gives {"a","b"} while "a, b" gives
        // {"a"," b"}, whose second id matches no plugin; duplicate ids collapse into one.
        val enabledPlugins = pluginsEnabled.split(',').toSet()
        // The full catalogue is fetched on every call; an exception from this request leaves
        // create before any listener is registered.
        val allPlugins = pluginsApi.fetchPlugins().data.plugins
        // Per-plugin configs come from dyteSelfParticipant.permissions.plugins, not from the
        // selfPluginsPermissions handed to the controllers.
        val pluginEntryBuilder = PluginEntryBuilder(
            pluginsApi = pluginsApi,
            dyteBaseUrl = dyteBaseUrl,
            webViewProvider = webViewProvider,
            pluginPermissions = dyteSelfParticipant.permissions.plugins
        )
        val onRoomJoinedListener = RoomJoinListenerHolder()
        // Only the exact string "socket-service" picks the socket controller; any other type,
        // including an empty one, falls to the room-node controller, and the same string becomes
        // each plugin's pluginSocketServer.
        val pluginsController =
            if (type == "socket-service") {
                val socketHandler = DefaultPluginsSocketHandler(
                    socketService = socketService,
                    json = json,
                )
                // The socket service receives every plugin whose id is in the given list
                val configuredPlugins = filterIncludedPlugins(
                    plugins = allPlugins,
                    enabledPluginIds = enabledPlugins,
                    pluginEntryBuilder = pluginEntryBuilder,
                    pluginSocketServer = type,
                )
                SocketPluginController(
                    galeryName = meetingTitle,
                    roomId = roomName,
                    organizationId = organizationId,
                    socketHandler = socketHandler,
                    pluginChatSender = pluginChatSender,
                    dyteParticipants = dyteParticipants,
                    dyteSelfParticipant = dyteSelfParticipant,
                    coroutineScope = coroutineScope,
                    pluginsPermissions = selfPluginsPermissions,
                    onRoomJoinedListener = onRoomJoinedListener,
                    controllerListener = flutterNotifier,
                    plugins = configuredPlugins,
                )
            } else {
                val configuredPlugins = filterIncludedPlugins(
                    plugins = allPlugins,
                    enabledPluginIds = enabledPlugins,
                    pluginEntryBuilder = pluginEntryBuilder,
                    pluginSocketServer = type,
                )
                RoomNodePluginsController(
                    json = json,
                    roomNodeSocket = roomNodeSocket,
                    socketIoMessageResponseParser = socketIoMessageResponseParser,
                    selfParticipantId = dyteSelfParticipant.id,
                    scope = coroutineScope,
                    selfPluginsPermissions = selfPluginsPermissions,
                    pluginsInternalRoomJoinListenerStore = onRoomJoinedListener,
                    flutterNotifier = flutterNotifier,
                    plugins = configuredPlugins
                )
            }
        // The holder is added to the emitter only after the controller is built, so it is already
        // wired into the controller when a room-join event can first reach it.
        internalEventsEmitter.addListener(onRoomJoinedListener)
        return DytePlugins(
            pluginsController = pluginsController,
            scope = coroutineScope,
        )
    }

    /**
     * Maps catalogue entries one to one and in order, passing private as isPrivate and staggered
     * as isStaggered.
     */
    private fun List<PluginDataResponse>.toPlugins(
        pluginEntryBuilder: PluginEntryBuilder,
        pluginSocketServer: String,
    ): List<DytePlugin> {
        return map { plugin ->
            pluginEntryBuilder.createPlugin(
                id = plugin.id,
                name = plugin.name,
                description = plugin.description,
                picture = plugin.picture,
                isPrivate = plugin.private,
                isStaggered = plugin.staggered,
                baseUrl = plugin.baseURL,
                pluginSocketServer = pluginSocketServer
            )
        }
    }

    /**
     * Keeps catalogue order, not the order of the enabled list; enabled ids with no catalogue
     * entry are dropped without notice, and an empty result still produces a controller with no
     * plugins.
     */
    private fun filterIncludedPlugins(
        plugins: List<PluginDataResponse>,
        enabledPluginIds: Set<String>,
        pluginEntryBuilder: PluginEntryBuilder,
        pluginSocketServer: String,
    ): List<DytePlugin> {
        return plugins
            .filter { plugin -> plugin.id in enabledPluginIds }
            .toPlugins(pluginEntryBuilder, pluginSocketServer)
    }

    private companion object {
        /**
         * One dedicated thread named DytePlugins, created when the companion is first used and
         * shared by every factory instance.
         */
        private val pluginsContext = newSingleThreadContext("DytePlugins")
    }
}
