package minemex

import webrtc.SessionDescription

/**
 * A local offer for a new sending track; callback applies the answer and returns the track's mid.
 */
class TimedOfferHandler(
    val offer: SessionDescription,
    val callback: suspend (SessionDescription) -> String,
    val simulcastMid: Long?,
)
