package callstats

import kotlinx.serialization.Serializable

/**
 * One consumer's inbound streams in a ping event, with its token and the producing peer.
 */
@Serializable
data class ConsumerMap(
    val consumerId: String,
    val token: String?,
    val peerId: String?,
    val videoStats: List<FlutterNotifier>,
    val audioStats: List<OfferMediaObject>,
)
