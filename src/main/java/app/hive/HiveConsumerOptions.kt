package app.hive

import minemex.SessionBase
import webrtc.MediaTrackBase
import webrtc.TrackKind

/**
 * What a HiveConsumer is made of: the server's consumer and producer ids, the producing peer
 * (streamId), the mid it receives on, the session handler and the received track (sdp).
 */
internal class HiveConsumerOptions(
    val id: String,
    val producerId: String,
    val streamId: String,
    val type: TrackKind,
    val paused: Boolean?,
    val data: Map<String, Any?>?,
    val mid: String,
    val trackInfoWebrtcClient: SessionBase,
    val sdp: MediaTrackBase,
    val consumed: Boolean?,
    val payloadType: Int?,
)
