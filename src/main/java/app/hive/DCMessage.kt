/*
 * Serializable message with a type string and a payload map of JSON primitives, under a fixed
 * serial name.
 */
package app.hive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
@SerialName("io.evbenor.media.hive.DCMessage")
class DCMessage(
    val type: String,
    val payload: Map<String, JsonPrimitive>
)
