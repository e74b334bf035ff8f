/*
 * Serializable message tagged by type, with an untyped JSON payload; its serial name is fixed
 * rather than taken from the package.
 */
package socket.events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.ResponseModel")
data class ResponseModel(
    val type: String,
    val payload: JsonObject
)
