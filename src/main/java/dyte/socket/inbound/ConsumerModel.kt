/*
 * Carries a new-consumer push with every field defaulted, so a payload missing a key still
 * decodes. consumerInfo repackages the push for the media engine.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import socket.events.EventPayload

/**
 * new-consumer push: the consumer the server created for this peer.
 */
@Serializable
data class ConsumerModel(
    val consumerId: String = "",
    val peerId: String = "",
    val producerId: String = "",
    val kind: String = "",
    val rtpParameters: JsonElement? = null,
    val appData: JsonElement? = null,
    val producerPaused: Boolean = false,
) : EventPayload() {
    /**
     * Built anew on each read; producerPaused becomes ConsumerInfo.paused.
     */
    val consumerInfo: ConsumerInfo
        get() = ConsumerInfo(consumerId, peerId, producerId, kind, rtpParameters, appData, producerPaused)
}
