package app.media2

import kotlinx.serialization.json.JsonObject

/**
 * Implementations get each JsonObject through handle and a separate close call.
 */
interface Listener {
    fun handle(data: JsonObject)
    fun close()
}
