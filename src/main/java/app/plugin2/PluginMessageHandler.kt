/*
 * Declares a suspending handleMessage callback that takes a DytePlugin.
 */
package app.plugin2

import dyte.core.feat.DytePlugin

interface PluginMessageHandler {
    suspend fun handleMessage(plugin: DytePlugin)
}
