/*
 * Serializable start and stop integers; both keys are required when decoding.
 */
package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class Timing(
    @JsonNames("start")
    val start: Int,
    @JsonNames("stop")
    val stop: Int
) {
    companion object
}
