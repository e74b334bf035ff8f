/*
 * Wraps the native transceiver, sender, receiver and RTP parameters in the SDK's own types.
 * Directions convert between the two enums by ordinal, so both must list the same values in the
 * same order. Encodings pass through RtpEncoding: RtpParameters copies each native encoding into
 * one when it is built, and RtpSender.setParameters writes the edited values back onto the same
 * native parameters before applying them.
 */
package webrtc

import io.webrtc.RtpParameters as NativeRtpParameters
import io.webrtc.RtpReceiver as NativeRtpReceiver
import io.webrtc.RtpSender as NativeRtpSender
import io.webrtc.RtpTransceiver as NativeRtpTransceiver

enum class RtpTransceiverDirection { SendRecv, SendOnly, RecvOnly, Inactive, Stopped }

typealias TransportDirection = RtpTransceiverDirection

class RtpTransceiverInit(
    val direction: RtpTransceiverDirection,
    val streams: List<MediaStream2>,
    val sendEncodings: List<RtpEncoding>,
)

typealias TransceiverInit = RtpTransceiverInit

/**
 * transceiver is the receiving half. mid is known once the transceiver has been negotiated.
 */
class RtpTransceiver internal constructor(
    internal val android: NativeRtpTransceiver,
    val sender: RtpSender,
    val transceiver: RtpReceiver,
) {
    /**
     * The native mid is null until negotiation; reading it earlier throws a NullPointerException
     * through the !! operator.
     */
    val mid: String
        get() = android.mid!!

    var direction: RtpTransceiverDirection
        get() = RtpTransceiverDirection.entries[android.direction.ordinal]
        set(value) {
            android.setDirection(NativeRtpTransceiver.RtpTransceiverDirection.entries[value.ordinal])
        }

    fun stop() {
        android.stop()
    }
}

typealias TransceiverEntry = RtpTransceiver

class RtpSender internal constructor(internal val android: NativeRtpSender) {
    val parameters: RtpParameters
        get() = RtpParameters(android.parameters)

    fun replaceTrack(track: MediaTrackBase?) {
        // A null track detaches whatever track the sender had.
        android.setTrack(track?.android, false)
    }

    /** Writes the encodings' values back and hands the parameters to the sender. */
    fun setParameters(parameters: RtpParameters) {
        // zip pairs encodings by position and stops at the shorter list. The two lists line up
        // because encodings was mapped from these same android.encodings. ssrc is not copied back.
        parameters.encodings.zip(parameters.android.encodings).forEach { (from, to) ->
            to.rid = from.rid
            to.active = from.active
            to.scaleResolutionDownBy = from.scaleResolutionDownBy
            to.bitratePriority = from.bitratePriority
            to.numTemporalLayers = from.numTemporalLayers
        }
        android.setParameters(parameters.android)
    }
}

class RtpParameters internal constructor(internal val android: NativeRtpParameters) {
    /**
     * Mapped once, at construction. Edits to these RtpEncoding objects reach the sender only
     * through RtpSender.setParameters, and each read of RtpSender.parameters builds fresh copies.
     */
    val encodings: List<RtpEncoding> = android.encodings.map { it.toEncoding() }
}

class RtpReceiver internal constructor(internal val android: NativeRtpReceiver, val track: MediaTrackBase?)

typealias MediaTrackState = RtpReceiver

internal fun NativeRtpParameters.Encoding.toEncoding() = RtpEncoding().also {
    it.rid = rid
    it.active = active
    it.scaleResolutionDownBy = scaleResolutionDownBy
    it.bitratePriority = bitratePriority
    it.numTemporalLayers = numTemporalLayers
    it.ssrc = ssrc
}

/**
 * ssrc is not passed on. The constructor takes rid, active and scale, and the other two values are
 * set afterwards.
 */
internal fun RtpEncoding.toNative() = NativeRtpParameters.Encoding(rid, active, scaleResolutionDownBy).also {
    it.bitratePriority = bitratePriority
    it.numTemporalLayers = numTemporalLayers
}
