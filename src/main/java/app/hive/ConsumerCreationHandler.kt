/*
 * Turns a received media track into a registered HiveConsumer and settles the waiting deferred
 * with it or with a preset failure. On each call it checks the track's state, records the
 * transceiver and receiver under the track's mid in the transport's WebRTC client, and builds the
 * consumer from consumerData and the track. It then registers the consumer among the transport's
 * consumers, raises the pending count, passes it to handleConsumerFor and emits a newconsumer
 * event before completing.
 */
package app.hive

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import webrtc.ProduceRequest
import webrtc.currentState

internal class ConsumerCreationHandler(
    private val handle: Job,
    private val consumerDeferred: CompletableDeferred<HiveConsumer>,
    private val failure: ConsumerCreationException,
    private val transport: HiveTransport,
    private val consumerData: ConsumerData
) {
    /**
     * Cancels handle and settles consumerDeferred on the success path, on the ended-track path and
     * when a Throwable is caught.
     */
    suspend operator fun invoke(info: MediaTrackInfo) {
        try {
            val sdp = info.track
            // A track that has already ended cannot back a consumer
            if (sdp != null && currentState(sdp) is ProduceRequest.Ended) {
                handle.cancel()
                consumerDeferred.completeExceptionally(failure)
                return
            }
            val mId = info.mid
            // The tracks and dataChannels maps share the same mid key, and a null transceiver
            // throws here, which lands in the catch.
            getWebRtcClientFor(transport).tracks[mId] = info.transceiver!!
            getWebRtcClientFor(transport).dataChannels[mId] = info.receiver
            // A null track skips the ended check above, fails on this assertion and reaches the
            // catch.
            sdp!!.setEnabled(true)
            val consumer = HiveConsumerOptions(
                id = consumerData.consumerId,
                producerId = consumerData.producerId,
                streamId = consumerData.producingPeerId,
                type = sdp.kind,
                paused = consumerData.isPaused,
                data = consumerData.appData,
                mid = mId,
                trackInfoWebrtcClient = getWebRtcClientFor(transport),
                sdp = sdp,
                consumed = true,
                payloadType = findPayloadTypeFor(transport, sdp)
            ).let { consumerInfo ->
                HiveConsumer(consumerInfo, transport.getCoroutineScope(), getLogger(transport))
            }
            getConsumersFor(transport)[consumerData.consumerId] = consumer
            // Each created consumer adds one to the transport's pending count.
            setPendingCount(transport, getPendingCount(transport) + 1)
            handleConsumerFor(transport, consumer, transport.getCoroutineScope())
            getLogger(transport).accept("DyteMediaClient: HiveTransport: Consumer created for producerId = ${consumerData.producerId} trackId = ${consumerData.trackId} producingPeerId = ${consumerData.producingPeerId} + kind = ${consumerData.kind}")
            transport.getTransportEvents().emit(HiveEvent("newconsumer", consumer))
            // The newconsumer event is emitted before the deferred completes, so the consumer is
            // announced before any waiter resumes.
            handle.cancel()
            consumerDeferred.complete(consumer)
        } catch (e: Throwable) {
            // The caught Throwable is replaced by the preset failure; only its text reaches the log.
            getLogger(transport).accept("ConsumerDebug: Error while creating consumer: $e")
            handle.cancel()
            consumerDeferred.completeExceptionally(failure)
        }
    }
}
