/*
 * Serializable log record that flattens to a string map of its fixed fields plus optional extra
 * attributes.
 */
package dyte.observability

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.core.observability.DyteLog")
data class DyteLog(
    private val id: Int,
    private val message: String,
    private val loggedAt: String,
    val level: LogSeverity,
    private val attrs: Map<String, String?>?
) {
    /**
     * Attrs keys matching a fixed key override it, since the right-hand map wins.
     */
    fun toMap(): Map<String, String?> = mapOf(
        "id" to id.toString(),
        "message" to message,
        "loggedAt" to loggedAt,
        "level" to level.name,
    ) + (attrs ?: emptyMap())
}
