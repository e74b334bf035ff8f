/*
 * Wraps a plugins controller. It reads the active and full plugin lists inside the given scope's
 * context, blocking the caller until each read finishes, and clears the controller on release.
 */
package dyte.core.feat

import app.plugin2.PluginsController
import base.BaseFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import meeting.listener.PluginListener

class DytePlugins(
    private val pluginsController: PluginsController,
    private val scope: CoroutineScope
) : BaseFeature<PluginListener>() {
    /**
     * Clears the controller inside the scope before cancelling that scope. If the scope were
     * cancelled first, withContext on its context would fail and the clearing would never run.
     */
    suspend fun release() {
        withContext(scope.coroutineContext) {
            pluginsController.onCleared()
        }
        scope.cancel()
    }

    fun getActivePlugins() = runBlocking {
        withContext(scope.coroutineContext) {
            pluginsController.activePluginList
        }
    }

    fun getAllPlugins() = runBlocking {
        withContext(scope.coroutineContext) {
            pluginsController.allPluginList
        }
    }

    fun getPluginsController() = pluginsController
}
