package minemex

import webrtc.SessionDescription

/**
 * A local offer and the callback that applies the remote answer to it.
 */
class SdpOfferHandler(
    val offerSdp: SessionDescription,
    val callback: suspend (SessionDescription) -> Unit,
)
