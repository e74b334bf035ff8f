package io.evbenor.media

/** How a Producer treats its track: stop it on close, disable it on pause, send no RTP on pause. */
class ProducerExtraOptions(
    val stopTracks: Boolean = true,
    val disableTrackOnPause: Boolean = true,
    val zeroRtpOnPause: Boolean = false
)
