/*
 * Bundles the local id, RTP parameters and optional RtpSender that SignalingChannel.send returns.
 */
package media.handlers

import app.support.LocalRtpParameters
import webrtc.RtpSender

internal class ConsumerInfo(
    val localId: String,
    val rtpParameters: LocalRtpParameters,
    val consumer: RtpSender?,
)
