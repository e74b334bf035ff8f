/*
 * Wraps a plugin message payload as a single JSON object.
 */
package app.plugin2

import kotlinx.serialization.json.JsonObject

data class PluginMessage(val message: JsonObject)
