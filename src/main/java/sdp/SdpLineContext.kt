package sdp

import kotlinx.serialization.json.JsonObject

/**
 * The rule being applied to one line, and the object the line updates.
 */
class SdpLineContext(val map: ConsumerMap, var target: JsonObject, val line: String) {
    fun update(target: JsonObject) {
        this.target = target
    }
}
