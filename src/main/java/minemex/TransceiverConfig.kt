package minemex

import webrtc.IceServer
import webrtc.ProducerOptions
import webrtc.TrackEvent
import webrtc.TransportDirection

/**
 * What a session handler is set up with: its direction, ICE servers (encodings), ICE transport
 * policy (settings), extra settings by name (metadata) and the handler for remote tracks.
 */
class TransceiverConfig(
    val direction: TransportDirection,
    val encodings: List<IceServer>?,
    val settings: ProducerOptions?,
    val metadata: Map<String, Any?>?,
    val onTrackHandler: suspend (TrackEvent) -> Unit,
)
