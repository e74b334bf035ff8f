package app.hive

import minemex.SessionBase
import webrtc.MediaTrackBase

/**
 * What a HiveProducer is made of: the server's producer id, the mid it sends on (sessionId), the
 * session handler, its track, and how pause and close treat the track.
 */
class HiveProducerOptions(
    val producerId: String,
    val sessionId: String,
    val signaling: SessionBase,
    val track: MediaTrackBase,
    val manageTrack: Boolean,
    val stopTrackOnClose: Boolean,
    val notifyServer: Boolean,
    val metadata: Map<String, Any?>,
    val bitrate: Long?,
)
