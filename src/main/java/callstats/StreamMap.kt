package callstats

import kotlinx.serialization.Serializable

/**
 * One producer's outbound streams in a ping event.
 */
@Serializable
data class StreamMap(
    val producerId: String,
    val videoStats: List<KickPeerResponse>,
    val audioStats: List<KickPeerRequest>,
)
