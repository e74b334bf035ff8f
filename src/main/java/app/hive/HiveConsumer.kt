/*
 * Wraps a received track as a consumer and broadcasts its state changes as HiveEvent values on
 * events. Construction starts a coroutine in the given scope that emits a trackended event for
 * each ended event of the track. pause and resume toggle the track's enabled flag and emit
 * matching events. close marks the consumer closed, stops the track unless closeOnPause is set,
 * and emits close with its reason. After close, pause and resume only log, and getRtpStats throws.
 */
package app.hive

import app.support.TextSink
import minemex.SessionBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import webrtc.ProducerResponse
import webrtc.endedEvents

internal class HiveConsumer(
    private val options: HiveConsumerOptions,
    private val coroutineScope: CoroutineScope,
    private val logger: TextSink,
) {
    val id = options.id
    val producerId: String = options.producerId
    val trackId: String = options.mid
    private val transport: SessionBase = options.trackInfoWebrtcClient
    val consumer = options.sdp
    private val closeOnPause = options.consumed ?: false
    var isClosed = false
        private set
    var isPaused = options.paused ?: false
        private set
    var kindName: String = options.streamId
        private set
    val appData: Map<String, Any?>? = options.data
    val kind = consumer.kind

    private val idleTimeout = options.payloadType

    /**
     * Has no replay, so events emitted while nobody collects are dropped.
     */
    val events = MutableSharedFlow<HiveEvent>()

    init {
        coroutineScope.launch {
            collectTrackEventsInner()
        }
    }

    /**
     * Catches Error only, so exceptions thrown by stop propagate out of close.
     */
    private fun closeConsumer() {
        try {
            consumer.stop()
        } catch (error: Error) {
            logger.emit(error.toString())
        }
    }

    private suspend fun collectTrackEventsInner() {
        consumer.endedEvents().collect {
            emitTrackEnded()
        }
    }

    private suspend fun emitTrackEnded() {
        logger.accept("DyteMediaClient: HiveConsumer: Track ended event")
        events.emit(HiveEvent("trackended"))
    }

    /**
     * Repeat calls return at once, so close is emitted only once per consumer.
     */
    suspend fun close(reason: String) {
        if (isClosed) {
            return
        }
        logger.accept("DyteMediaClient: HiveConsumer: close() with reason: $reason")
        isClosed = true

        if (!closeOnPause) {
            closeConsumer()
        }

        events.emit(HiveEvent("close", reason))
    }

    /**
     * Throws IllegalStateException when closed; otherwise asks the transport for a result keyed by
     * trackId.
     */
    suspend fun getRtpStats(): ProducerResponse {
        if (isClosed) {
            throw IllegalStateException("Consumer closed")
        }
        return transport.createOffer(trackId)
    }

    suspend fun pause() {
        logger.accept("DyteMediaClient: HiveConsumer: pause() for $id")

        if (isClosed) {
            logger.accept("DyteMediaClient: HiveConsumer: pause(): Consumer closed")
            return
        }
        isPaused = true

        consumer.setEnabled(false)

        events.emit(HiveEvent("pause"))
    }

    suspend fun resume() {
        logger.accept("DyteMediaClient: HiveConsumer: resume() for $id")

        if (isClosed) {
            logger.accept("DyteMediaClient: HiveConsumer: resume(): Consumer closed")
            return
        }
        isPaused = false

        consumer.setEnabled(true)

        events.emit(HiveEvent("resume"))
    }
}
