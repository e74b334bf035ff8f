/*
 * Groups a transceiver with its receiver, streams, mid and an optional track.
 */
package webrtc

class RtpTransceiverInfo internal constructor(
    val receiver: RtpReceiver,
    val streams: List<MediaStream2>,
    val track: MediaTrackBase?,
    val transceiver: RtpTransceiver,
    val mid: String,
)
