package media.handlers

import app.support.LocalRtpCodecParameters
import media.core.RtpCodec
import webrtc.MediaStream
import webrtc.MediaTrackBase
import webrtc.RtpEncoding

/**
 * track and stream are required; appData may be null and encodings may be empty.
 */
internal class ProducerOptions(
    val track: MediaTrackBase,
    val encodings: List<RtpEncoding>,
    codec: RtpCodec?,
    val appData: LocalRtpCodecParameters?,
    val stream: MediaStream,
) {
    // The codec argument is not kept; this always reports none.
    val codec: RtpCodec?
        get() = null
}
