package sdp

import kotlinx.serialization.Serializable

/**
 * One grammar rule: a line matching pattern stores its capture groups, in the order of types,
 * under key (an object), appends them to the array arrayKey, or puts them on the current object.
 * Without a pattern the whole line is stored under key.
 */
@Serializable
class ConsumerMap(
    val key: String? = null,
    val arrayKey: String? = null,
    val pattern: String? = null,
    val types: List<CaptureType> = emptyList()
)

/**
 * The field a capture group fills, and its type: "String", "Int" or "Long".
 */
@Serializable
class CaptureType(val name: String, val type: String)
