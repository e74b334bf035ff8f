/*
 * Serializable group pairing a fixed type string with a mutable mids string.
 */
package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class Group(
    @JsonNames("type") val type: String,
    @JsonNames("mids") var mids: String
)
