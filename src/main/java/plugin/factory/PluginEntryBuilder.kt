/*
 * Turns one catalogue entry into a DytePlugin backed by a PluginModel, attaching the shared web
 * view provider and the plugin's permission config.
 */
package plugin.factory

import app.evbenor.presign.NetworkService
import app.models.PluginPermissions
import app.media2.UtilsProvider
import app.plugin2.PluginModel
import dyte.core.feat.DytePlugin
import io.evbenor.core.network.models.PluginConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext

internal class PluginEntryBuilder(
    private val pluginsApi: NetworkService,
    private val dyteBaseUrl: String,
    private val webViewProvider: UtilsProvider,
    private val pluginPermissions: PluginPermissions,
) {
    fun createPlugin(
        id: String,
        name: String,
        description: String,
        picture: String,
        isPrivate: Boolean,
        isStaggered: Boolean,
        baseUrl: String,
        pluginSocketServer: String,
    ): DytePlugin {
        // The model carries the routing data: the plugin's own base URL, the platform base URL and
        // the socket server type chosen by the factory.
        val pluginInternal = PluginModel(
            id = id,
            baseUrl = baseUrl,
            dyteBaseUrl = dyteBaseUrl,
            pluginsApi = pluginsApi,
            pluginSocketServer = pluginSocketServer,
        )
        // isPrivate becomes local and isStaggered becomes persistent; each plugin gets a fresh
        // scope on its own new thread, and a plugin id missing from the permissions config map
        // falls back to PluginConfig("FULL_ACCESS").
        val dytePlugin = DytePlugin(
            id = id,
            name = name,
            description = description,
            picture = picture,
            local = isPrivate,
            persistent = isStaggered,
            baseURL = baseUrl,
            scope = CoroutineScope(newSingleThreadContext("DytePluginScope")),
            webViewProvider = webViewProvider,
            pluginModel = pluginInternal,
            config = pluginPermissions.getConfig()[id] ?: PluginConfig("FULL_ACCESS")
        )
        return dytePlugin
    }
}
