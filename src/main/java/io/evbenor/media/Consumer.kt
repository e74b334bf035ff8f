/*
 * Wraps one received media track together with its receiver, RTP parameters and stream, and
 * handles its teardown. close and onTransportClosed share the closed flag: whichever runs first
 * stops the track and emits a single "@close" SessionOptions on events, and any later call returns
 * at once. getStats fetches a ProducerResponse from the signaling channel by local ID and throws
 * once the consumer is closed.
 */
package io.evbenor.media

import app.support.LocalRtpParameters
import app.support.TextSink
import kotlinx.coroutines.flow.MutableSharedFlow
import media.handlers.SignalingChannel
import webrtc.MediaStream2
import webrtc.MediaTrackBase
import webrtc.ProducerResponse
import webrtc.RtpReceiver

class Consumer internal constructor(
        val id: String,
        val localID: String,
        val producerID: String,
        var closed: Boolean = false,
        var rtpReceiver: RtpReceiver?,
        var track: MediaTrackBase,
        val rtpParameters: LocalRtpParameters,
        val appData: Map<String, Any?>,
        val stream: MediaStream2,
        var peerID: String?,
        var paused: Boolean = !track.isEnabled,
        val logger: TextSink,
        internal val handler: SignalingChannel,
) {

  val events = MutableSharedFlow<SessionOptions>()
  private val trackSettings = track.kind

  /**
   * Swallows any Exception from stop, so both close paths still go on to emit their event.
   */
  private fun stopTrack() {
    try {
      track.stop()
    } catch (ignored: Exception) {
    }
  }

  suspend fun close() {
    if (closed) return
    logger.accept("MEDIASOUP: Consumer: close()")

    // Set before stopping and emitting, so a repeat call made while emit is suspended returns
    // early instead of emitting twice.
    closed = true
    stopTrack()

    events.emit(SessionOptions("@close"))
  }

  suspend fun getStats(): ProducerResponse {
    if (closed) {
      throw Exception("closed")
    }

    return handler.getProducer(localID)
  }

  suspend fun onTransportClosed() {
    if (closed) return
    logger.accept("MEDIASOUP: Consumer: transportClosed()")

    closed = true
    stopTrack()

    events.emit(SessionOptions("@close"))
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    return if (other !is Consumer) {
      false
    } else {
      // Compares every constructor property except logger and handler; because closed, paused,
      // peerID, track and rtpReceiver are var, equality and the hash change whenever they do.
      id == other.id &&
              localID == other.localID &&
              producerID == other.producerID &&
              closed == other.closed &&
              rtpReceiver == other.rtpReceiver &&
              track == other.track &&
              rtpParameters == other.rtpParameters &&
              paused == other.paused &&
              appData == other.appData &&
              stream == other.stream &&
              peerID == other.peerID
    }
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = result xor localID.hashCode()
    result = result xor producerID.hashCode()
    result = result xor closed.hashCode()
    result = result xor (rtpReceiver?.hashCode() ?: 0)
    result = result xor track.hashCode()
    result = result xor rtpParameters.hashCode()
    result = result xor paused.hashCode()
    result = result xor appData.hashCode()
    result = result xor stream.hashCode()
    result = result xor (peerID?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "Consumer(id=$id, localID=$localID, producerID=$producerID, closed=$closed, rtpReceiver=$rtpReceiver, track=$track, rtpParameters=$rtpParameters, appData=$appData, stream=$stream, peerID=$peerID, paused=$paused, logger=$logger, handler=$handler)"
  }
}
