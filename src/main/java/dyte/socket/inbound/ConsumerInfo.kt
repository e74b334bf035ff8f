package dyte.socket.inbound

import kotlinx.serialization.json.JsonElement

/**
 * What the media engine needs to set up the consumer of a new-consumer push.
 */
data class ConsumerInfo(
    val id: String,
    val peerId: String,
    val producerId: String,
    val kind: String,
    val rtpParameters: JsonElement?,
    val appData: JsonElement?,
    val paused: Boolean,
)
