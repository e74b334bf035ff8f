/*
 * Serializable media-section index with an optional reuseMid string.
 */
package app.sdp

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class MediaSectionIdx(
    @JsonNames("idx")
    val idx: Int,
    @JsonNames("reuseMid")
    val reuseMid: String? = null
)
