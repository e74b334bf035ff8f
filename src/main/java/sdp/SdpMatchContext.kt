package sdp

import kotlinx.serialization.json.JsonObject

/**
 * The matches of one rule on one line, and the object their values go into.
 */
class SdpMatchContext(
    val matches: Sequence<MatchResult>,
    var target: JsonObject,
    val key: String?,
    val types: List<CaptureType>?
) {
    fun update(target: JsonObject) {
        this.target = target
    }
}
