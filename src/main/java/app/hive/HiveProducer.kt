/*
 * Wraps a media track as a producer in one signaling session, keeps its closed and paused state,
 * and reports lifecycle changes as HiveEvent values on a shared flow. Construction starts a
 * coroutine in the given scope that turns the track's ended events into "trackended". replaceTrack
 * cancels that watcher and starts a new one for the new track. pause, resume and replaceTrack
 * reach the server through signaling.addTrack. close either emits "close" directly or first calls
 * stopSending. After close, pause and resume return quietly, while getStats and replaceTrack
 * throw.
 */
package app.hive

import webrtc.MediaTrackBase
import webrtc.ProduceRequest
import webrtc.ProducerResponse
import webrtc.TrackKind
import webrtc.currentState
import webrtc.endedEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import minemex.SessionBase
import app.support.TextSink

class HiveProducer(
    options: HiveProducerOptions,
    private val coroutineScope: CoroutineScope,
    private val logger: TextSink,
) {
    val producerId: String = options.producerId
    private val sessionId: String = options.sessionId
    private val signaling: SessionBase = options.signaling
    var track: MediaTrackBase = options.track
        private set
    val source: TrackKind = track.kind
    private var closed = false
    /**
     * Starts paused only when manageTrack is set and the supplied track is already disabled; a
     * disabled track without manageTrack still starts unpaused.
     */
    private var paused: Boolean = options.manageTrack && !options.track.isEnabled
    private val stopTrackOnClose: Boolean = options.stopTrackOnClose
    private val manageTrack: Boolean = options.manageTrack
    private val notifyServer: Boolean = options.notifyServer
    val metadata: Map<String, Any?> = options.metadata
    private val bitrate: Long? = options.bitrate
    /**
     * Created with no replay or buffer, so emit suspends until current subscribers take the event,
     * and events emitted while nobody collects are lost.
     */
    val events: MutableSharedFlow<HiveEvent> = MutableSharedFlow()
    private var trackEndedJob: Job? = null

    init {
        trackEndedJob = coroutineScope.launch { collectTrackEnded() }
    }

    /**
     * Does nothing unless stopTrackOnClose is set; a thrown Error is logged through emit instead
     * of propagating, so close and replaceTrack carry on.
     */
    private fun stopTrackSafely() {
        try {
            if (stopTrackOnClose) {
                track.stop()
            }
        } catch (e: Error) {
            logger.emit(e.toString())
        }
    }

    val isClosed get() = closed

    val isPaused get() = paused

    private suspend fun collectTrackEnded() {
        track.endedEvents().collect {
            emitTrackEnded()
        }
    }

    private suspend fun emitTrackEnded() {
        logger.accept("DyteMediaClient: HiveProducer: Track ended event")
        events.emit(HiveEvent("trackended"))
    }

    suspend fun close(reason: String?) {

        if (closed) {
            return
        }

        logger.accept("DyteMediaClient: HiveProducer: close() with reason: $reason")
        // Set before any suspending call, so a repeated close returns at the check above.
        closed = true
        stopTrackSafely()
        // These two reasons skip signaling. Any other reason, null included, calls stopSending,
        // and its offerSdp and callback go into the event args with the reason.
        if (reason == "transport closed" || reason == "disconnection cleanup") {
            events.emit(HiveEvent("close"))
        }
        else {
            val offer = signaling.stopSending(sessionId)
            val args = mapOf("offerSdp" to offer.offerSdp, "callback" to offer.callback, "reason" to reason)
            events.emit(HiveEvent("close", args))
        }
    }

    /**
     * Returns whatever signaling.createAnswer gives for this session.
     */
    suspend fun getStats(): ProducerResponse {
        if (closed) {
            throw IllegalStateException("Producer closed")
        }
        return signaling.createAnswer(sessionId)
    }

    suspend fun pause() {

        logger.accept("DyteMediaClient: HiveProducer: pause() for $producerId")
        if (closed) {
            logger.accept("DyteMediaClient: HiveProducer: pause(): Producer closed")
            return
        }
        paused = true
        if (manageTrack) {
            track.setEnabled(false)
        }
        if (notifyServer) {
            // Passing null takes the track off the session while paused; resume sends the current
            // track again.
            signaling.addTrack(sessionId, null)
        }

        events.emit(HiveEvent("pause"))
    }

    suspend fun replaceTrack(newTrack: MediaTrackBase?) {

        logger.accept("DyteMediaClient: HiveProducer: replaceTrack() with ${newTrack?.id}")

        if (closed) {
            // A track handed to a closed producer is stopped before the throw when
            // stopTrackOnClose is set.
            if (newTrack != null) {
                if (stopTrackOnClose) {
                    try {
                        newTrack.stop()
                    } catch (error: Error) {
                        logger.emit("DyteMediaClient: HiveProducer: error on replaceTrack(): ${error.message}")
                    }
                }
            }
            throw IllegalStateException("Producer closed")
        }

        if (newTrack != null) {
            val state = newTrack.currentState()
            if (state is ProduceRequest.Ended) {
                throw IllegalStateException("Track ended")
            }
        }

        // track is non-null, so a null newTrack never matches here and is rejected by
        // requireNotNull below.
        if (newTrack == this.track) {
            logger.accept("DyteMediaClient: HiveProducer: replaceTrack(): Same track, ignored")
            return
        }

        requireNotNull(newTrack) { "Track required" }

        // The server gets the new track unless notifyServer is on and the producer is paused. For
        // example, with paused true and notifyServer true nothing is sent now, and resume sends it
        // later.
        if (!notifyServer or !paused) {
            signaling.addTrack(sessionId, newTrack)
        }

        // The old watcher is cancelled before the old track is stopped, so stopping the old track
        // is not reported as trackended.
        trackEndedJob?.cancel()
        stopTrackSafely()
        this.track = newTrack

        // Brings the new track's enabled state into line with paused.
        if (manageTrack && !paused) {
            track.setEnabled(true)
        }
        else if (manageTrack && paused) {
            track.setEnabled(false)
        }
        // Watch the new track for its ended event
        trackEndedJob = coroutineScope.launch { collectTrackEnded() }
    }

    suspend fun resume() {
        logger.accept("DyteMediaClient: HiveProducer: resume() for $producerId")

        if (closed) {
            logger.accept("DyteMediaClient: HiveProducer: resume(): Producer closed")
            return
        }

        paused = false
        if (manageTrack) {
            track.setEnabled(true)
        }
        if (notifyServer) {
            signaling.addTrack(sessionId, track)
        }

        events.emit(HiveEvent("resume"))
    }
}
