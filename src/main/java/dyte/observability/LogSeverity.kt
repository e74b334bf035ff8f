package dyte.observability

import kotlinx.serialization.Serializable

/**
 * Level of a remote log entry.
 */
@Serializable
enum class LogSeverity {
    Debug,
    Info,
    Warn,
    Error
}
