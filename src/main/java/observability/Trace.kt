/*
 * Holds a trace id with its start and end times.
 */
package observability

data class Trace(
    val id: String,
    val startedAt: Long,
    var endedAt: Long = -1L,
    private val isProcessed: Boolean = false
)
