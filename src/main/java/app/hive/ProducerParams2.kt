package app.hive

import webrtc.MediaStream2
import webrtc.MediaTrackBase
import webrtc.RtpEncoding
import minemex.NamedGroup

/**
 * Every field except stream is nullable, so callers may leave it unset.
 */
class ProducerParams2(
    val track: MediaTrackBase?,
    val stream: MediaStream2,
    val encodings: List<RtpEncoding>?,
    val settings: NamedGroup?,
    val audioEnabled: Boolean?,
    val videoEnabled: Boolean?,
    val simulcastEnabled: Boolean?,
    val metadata: Map<String, Any?>?
)
