/*
 * Plain holder of the inputs for producing a media track: track, stream, encodings, optional extra
 * options and codec settings, status flags, app data and source.
 */
package io.evbenor.media

import webrtc.MediaStream2
import webrtc.MediaTrackBase
import webrtc.RtpEncoding
import app.support.LocalRtpCodecParameters

/**
 * Not serializable; only extra and settings default to null.
 */
class ProducerConfig(
    val track: MediaTrackBase,
    val stream: MediaStream2,
    val encodings: List<RtpEncoding>,
    val extra: ProducerExtraOptions? = null,
    val settings: LocalRtpCodecParameters? = null,
    val enabled: Boolean,
    val muted: Boolean,
    val stopped: Boolean,
    val appData:Map<String,Any>,
    val source: String
) {

}
