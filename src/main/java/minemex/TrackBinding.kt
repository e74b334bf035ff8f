package minemex

import webrtc.MediaStream2
import webrtc.MediaTrackBase
import webrtc.RtpEncoding

/**
 * A track to send, its stream, its encodings and the codec (labels) to keep in the offer.
 */
class TrackBinding(
    val track: MediaTrackBase,
    val stream: MediaStream2,
    val encodings: List<RtpEncoding>?,
    val labels: NamedGroup?,
)
