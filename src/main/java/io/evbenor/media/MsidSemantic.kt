/*
 * Serializable pair of required strings, semantic and token, with no defaults.
 */
package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class MsidSemantic (
    @JsonNames("semantic")
    val semantic:String,
    @JsonNames("token")
    val token:String
)
