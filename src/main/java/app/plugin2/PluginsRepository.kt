/*
 * Declares suspending plugin operations for sending a message, enabling or disabling a plugin and
 * removing it; the last two return a Result.
 */
package app.plugin2

import app.util2.Result

interface PluginsRepository {
    suspend fun sendPluginMessage(pluginId: String, message: PluginMessage)
    suspend fun setPluginEnabled(pluginId: String, enabled: Boolean): Result<Unit, Exception>
    suspend fun removePlugin(pluginId: String): Result<Unit, Exception>
}
