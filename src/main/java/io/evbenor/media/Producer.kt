/*
 * Wraps one locally produced media track together with its sender, RTP parameters, pause options,
 * app data and the signaling channel it reports through. Both close and transportClosed mark the
 * producer closed once, stop the track only when stopTracks is set, and emit an "@close"
 * ProducerEvent with a reason on events. getStats refuses to run once closed and otherwise asks
 * the signaling handler using localID. equals and hashCode cover the mutable closed and paused
 * flags, so a producer's hash changes when it closes.
 */
package io.evbenor.media

import app.support.LocalRtpParameters
import app.support.TextSink
import kotlinx.coroutines.flow.MutableSharedFlow
import media.handlers.SignalingChannel
import webrtc.MediaStream2
import webrtc.MediaTrackBase
import webrtc.ProducerResponse
import webrtc.RtpSender
import webrtc.TrackKind

// paused defaults to true when a disabled track is produced with disableTrackOnPause set
class Producer internal constructor(val id: String, val localID: String, private var closed: Boolean = false, private var rtpSender: RtpSender?, private var track: MediaTrackBase, private val rtpParameters: LocalRtpParameters, private val stopTracks: Boolean, private val disableTrackOnPause: Boolean, private val zeroRtpOnPause: Boolean, private val appData: Map<String, Any?>, private val stream: MediaStream2, private val source: String, private var paused: Boolean = disableTrackOnPause && !track.isEnabled, private val logger: TextSink, private val handler: SignalingChannel) {
    /**
     * Created with no replay and no buffer, so emit suspends until every current subscriber takes
     * the event, and an event emitted with no subscribers is dropped.
     */
    val events: MutableSharedFlow<ProducerEvent> = MutableSharedFlow()
    /**
     * Throws IllegalArgumentException during construction if the track reports no kind.
     */
    private val kind: TrackKind = requireNotNull(track.kind)
    /**
     * Starts null and takes part in equals and hashCode.
     */
    private var priority: Int? = null

    val isClosed: Boolean
        get() = closed

    /**
     * Any exception from stopping the track is swallowed, so closing still goes on to emit its
     * event.
     */
    private suspend fun stopTrackIfNeeded() {
        try {
            if (stopTracks) {
                track.stop()
            }
        } catch (_: Exception) {
        }
    }

    suspend fun close(reason: String? = null) {
        if (closed) {
            return
        }
        this.logger.accept("MEDIASOUP: Producer: close()")
        // The flag is set before the suspending steps, so a call that re-enters during them
        // returns at the guard.
        this.closed = true
        stopTrackIfNeeded()
        // A null reason is sent as an empty string, so the event map always holds a non-null
        // "reason" value.
        this.events.emit(ProducerEvent("@close", mapOf("reason" to (if (reason != null) reason!! else ""))))
    }

    /**
     * Shares the closed flag with close, so only the first of the two calls stops the track and
     * emits an event.
     */
    suspend fun transportClosed() {
        if (this.closed) {
            return
        }
        this.logger.accept("MEDIASOUP: Producer: transportClosed()")
        closed = true
        stopTrackIfNeeded()
        this.events.emit(ProducerEvent("@close", mapOf("reason" to "transport closed")))
    }

    /**
     * Throws a plain Exception with message "closed" after either close path has run.
     */
    suspend fun getStats(): ProducerResponse {
        if (closed) {
            throw Exception("closed")
        }
        return handler.getConsumer(localID)
    }

    /**
     * Compares every constructor value and field except logger and handler.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Producer) {
            if (other.id != id || other.localID != localID || other.closed != closed || other.rtpSender != rtpSender || other.track != track || other.kind != kind || other.rtpParameters != rtpParameters) {
                return false
            }
            if (other.paused != paused) return false
            if (other.priority != priority || other.stopTracks != stopTracks || other.disableTrackOnPause != disableTrackOnPause) return false
            if (other.zeroRtpOnPause != zeroRtpOnPause || other.appData != appData) return false
            return if (other.stream != stream || other.source != source) false else true
        }
        return false
    }

    /**
     * Every field hashed here is also compared in equals, so equal producers get equal hashes; a
     * null rtpSender or priority contributes 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result xor localID.hashCode()
        result = result xor closed.hashCode()
        result = result xor if (rtpSender != null) rtpSender.hashCode() else 0
        result = result xor track.hashCode()
        result = result xor kind.hashCode()
        result = result xor rtpParameters.hashCode()
        result = result xor paused.hashCode()
        result = result xor if (priority != null) priority.hashCode() else 0
        result = result xor stopTracks.hashCode()
        result = result xor disableTrackOnPause.hashCode()
        result = result xor zeroRtpOnPause.hashCode()
        result = result xor appData.hashCode()
        result = result xor stream.hashCode()
        result = result xor source.hashCode()
        return result
    }

    /**
     * Includes logger and handler, which equals ignores, but leaves out kind and priority.
     */
    override fun toString(): String {
        return ("Producer(id=" + id + ", localID=" + localID + ", closed=" + closed + ", rtpSender=" + rtpSender + ", track=" + track + ", rtpParameters=" + rtpParameters + ", stopTracks=" + stopTracks
                + ", disableTrackOnPause=" + disableTrackOnPause + ", zeroRtpOnPause=" + zeroRtpOnPause + ", appData=" + appData + ", stream=" + stream + ", source=" + source + ", paused=" + paused + ", logger=" + logger + ", handler=" + handler + ")")
    }
}
