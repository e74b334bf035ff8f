package io.socket.engine

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

/** Returns the primitive content of this element, or `null` if it is not a primitive. */
fun JsonElement.asString(): String? =
    try { jsonPrimitive.content } catch (e: Exception) { null }
