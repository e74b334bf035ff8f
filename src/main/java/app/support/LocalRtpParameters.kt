/*
 * Mutable data class bundling codecs, mid, header extension entries, encodings and an optional
 * RTCP setting, compared field by field.
 */
package app.support

import webrtc.RtpEncoding

data class LocalRtpParameters(
    var mid: String? = null,
    var codecs: MutableList<LocalRtpCodecParameters> = mutableListOf(),
    val headerExtension: MutableList<RtcpFeedbackEntry> = mutableListOf(),
    var encodings: List<RtpEncoding>? = emptyList(),
    val rtcp: NamedSetting? = null
)
