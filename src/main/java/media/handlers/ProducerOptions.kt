/*
 * Input to send: the track, its encodings, an optional codec, an optional appData of
 * codec-parameter type, and the stream.
 */
package media.handlers

import app.support.LocalRtpCodecParameters
import webrtc.MediaStream
import webrtc.MediaTrackBase
import webrtc.RtpEncoding

internal class ProducerOptions(
    val track: MediaTrackBase,
    val encodings: List<RtpEncoding>,
    val codec: LocalRtpCodecParameters?,
    val appData: LocalRtpCodecParameters?,
    val stream: MediaStream,
)
