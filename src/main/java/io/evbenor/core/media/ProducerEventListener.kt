/*
 * Collects HiveEvents for one producer and reacts to its end of life. A "trackended" event calls
 * onStop, except for camera and microphone sources, which return early. A "close" event removes
 * the producer from hive.producers under its media-type key and then calls onStop. When the close
 * carries data, hive.handleProducerClose first gets the offer SDP and answer callback while
 * hive.trackMutex is held. Other event names are ignored.
 */
package io.evbenor.core.media

import app.hive.HiveEvent
import app.hive.HiveProducer
import app.room2.MediaSourceType
import dyte.observability.DyteLogger
import io.evbenor.webrtc.SessionDescription
import kotlinx.coroutines.flow.FlowCollector

internal class ProducerEventListener(
    private val producer: HiveProducer,
    private val hive: DyteHive,
    private val mediaType: MediaSourceType,
    private val onStop: () -> Unit
) : FlowCollector<HiveEvent> {

    /**
     * Each event is handled before emit returns, so the collector suspends until handling
     * finishes.
     */
    override suspend fun emit(value: HiveEvent) {
        handleProducerEvent(value)
    }

    private suspend fun handleProducerEvent(event: HiveEvent) {
        when (event.eventName) {
            "trackended" -> {
                DyteLogger.debug("DyteHive: Producer Trackended for $mediaType")
                // For these two types, onStop is not called and the producer stays in
                // hive.producers.
                if (mediaType == MediaSourceType.CAM || mediaType == MediaSourceType.MIC) {
                    return
                }
                onStop()
            }
            "close" -> {
                val data = event.data
                // A close with no data skips handleProducerClose and the lock.
                if (data == null) {
                    hive.producers.remove(mediaType.toString())
                    onStop()
                    return
                }

                // Close details carry the offer SDP and a callback that receives the answer
                @Suppress("UNCHECKED_CAST")
                val closeDetails = data as Map<String, Any?>
                val sdp = closeDetails["offerSdp"] as SessionDescription
                @Suppress("UNCHECKED_CAST")
                val callback = closeDetails["callback"] as suspend (SessionDescription) -> Any
                val reason = closeDetails["reason"] as? String ?: "Reason not provided peepoSad"
                DyteLogger.debug("DyteHive: Producer Id = ${producer.producerId} closed with reason: $reason")
                // The finally block releases trackMutex even if handleProducerClose throws; the
                // removal and onStop below are then skipped.
                val deferred = hive.trackMutex
                deferred.lock()
                try {
                    hive.handleProducerClose(mediaType, producer, sdp, callback)
                } finally {
                    deferred.unlock()
                }
                // The key is the media type's string form, the same key as in the no-data branch.
                hive.producers.remove(mediaType.toString())
                onStop()
            }
        }
    }
}
