package app.hive

import webrtc.MediaTrackBase
import webrtc.RtpReceiver
import webrtc.RtpTransceiver

/**
 * Groups a received track's mid with its receiver; track and transceiver may be null.
 */
internal class MediaTrackInfo(
    val mid: String,
    val receiver: RtpReceiver,
    val track: MediaTrackBase?,
    val transceiver: RtpTransceiver?
)
