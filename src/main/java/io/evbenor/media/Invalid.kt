/*
 * Holds one private string that is decoded from the JSON key value.
 */
package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class Invalid(
    @JsonNames("value")
    private val value:String
) {
}
