package app.hive

import webrtc.MediaStream2
import webrtc.MediaTrackBase
import webrtc.RtpEncoding
import minemex.NamedGroup

/**
 * Every field except stream is nullable, so callers may leave it unset. stopTracks (default true):
 * closing the producer stops its track; disableTrackOnPause (default true): pausing disables the
 * track; zeroRtpOnPause (default false): pausing also takes the track off the sender.
 */
class ProducerParams2(
    val track: MediaTrackBase?,
    val stream: MediaStream2,
    val encodings: List<RtpEncoding>?,
    val settings: NamedGroup?,
    val stopTracks: Boolean?,
    val disableTrackOnPause: Boolean?,
    val zeroRtpOnPause: Boolean?,
    val metadata: Map<String, Any?>?
)
