/*
 * Returns the text after "audio/" or "video/" in a codec's mimeType, so "video/VP8" gives "VP8",
 * and throws on any other mimeType.
 */
package app.sdp

import app.support.LocalRtpCodecParameters

fun getCodecSubtype (
    codec: LocalRtpCodecParameters
): String {
    val mimeTypePattern = Regex("^(audio|video)/(.+)")

    val codecMatch = mimeTypePattern.findAll(codec.mimeType as String)

    val codecList = codecMatch.toList()

    if(codecList.isEmpty()) {
        throw Exception("Invalid codec.mimeType")
    }

    return codecList[0].groups[2]?.value.toString()
}
