package dyte.observability

import kotlinx.serialization.Serializable
import observability.CallStatsInfo

/**
 * One upload of remote logs: the meeting and device metadata, the log entries as string maps,
 * and the name of the sending service.
 */
@Serializable
data class EventBatch(
    val metaData: CallStatsInfo,
    val logs: List<Map<String, String?>>,
    val serviceName: String,
)
