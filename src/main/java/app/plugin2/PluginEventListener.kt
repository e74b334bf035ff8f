/*
 * Declares a suspending callback that receives a plugin event as a string.
 */
package app.plugin2

interface PluginEventListener {
    suspend fun onPluginEvent(event: String)
}
