package app.hive

import app.support.TextSink
import minemex.SessionBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import webrtc.ProducerResponse
import webrtc.endedEvents

/**
 * Wraps one consumed track, keeps its pause and close state, and announces changes on events.
 */
internal class HiveConsumer(
    private val options: KickAllPeersRequest,
    private val coroutineScope: CoroutineScope,
    private val logger: TextSink,
) {
    /**
     * f() and j() must be non-null, or construction throws NullPointerException.
     */
    val id = options.f()!!
    val producerId: String = options.g()
    val trackId: String = options.c()
    private val transport: SessionBase = options.e()
    val consumer = options.j()!!
    /**
     * When set, close() leaves the consumer running instead of stopping it.
     */
    private val closeOnPause = options.h() ?: false
    var isClosed = false
        private set
    var isPaused = options.b() ?: false
        private set
    var kindName: String = options.d()
        private set
    val appData: Map<String, Any?>? = options.a()
    val kind = consumer.kind

    private val idleTimeout = options.i()

    /**
     * With no replay or buffer, events emitted while nobody collects are dropped.
     */
    val events = MutableSharedFlow<HiveEvent>()

    /**
     * This collection lives as long as coroutineScope; close() does not cancel it.
     */
    init {
        coroutineScope.launch {
            collectTrackEventsInner()
        }
    }

    private fun closeConsumer() {
        try {
            consumer.stop()
        } catch (error: Error) {
            logger.error(error.toString())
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

    suspend fun close(reason: String) {
        // Repeated calls return early, so stop and the close event happen at most once.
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
     * Throws IllegalStateException once the consumer is closed.
     */
    suspend fun getRtpStats(): ProducerResponse {
        if (isClosed) {
            throw IllegalStateException("Consumer closed")
        }
        return transport.createOffer(producerId)
    }

    suspend fun pause() {
        logger.accept("DyteMediaClient: HiveConsumer: pause() for $id")

        // After close, pause only logs; isPaused and isEnabled stay as they were.
        if (isClosed) {
            logger.accept("DyteMediaClient: HiveConsumer: pause(): Consumer closed")
            return
        }
        isPaused = true

        // The track is disabled rather than stopped, so resume() can re-enable it.
        consumer.isEnabled = false

        events.emit(HiveEvent("pause"))
    }

    suspend fun resume() {
        logger.accept("DyteMediaClient: HiveConsumer: resume() for $id")

        if (isClosed) {
            logger.accept("DyteMediaClient: HiveConsumer: resume(): Consumer closed")
            return
        }
        isPaused = false

        consumer.isEnabled = true

        events.emit(HiveEvent("resume"))
    }
}
