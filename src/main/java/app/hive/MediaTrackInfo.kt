package app.hive

import webrtc.MediaTrackBase
import webrtc.RtcStats
import webrtc.RtpReceiver

/**
 * Groups a track's mid with its receiver; sender and stats may be null.
 */
internal class MediaTrackInfo(
    val mid: String,
    val receiver: RtpReceiver,
    val sender: MediaTrackBase?,
    val stats: RtcStats?
)
