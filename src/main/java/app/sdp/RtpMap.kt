package app.sdp

import kotlinx.serialization.Serializable

/**
 * An a=rtpmap line: payload type, codec name, clock rate and, for audio, the channel count.
 */
@Serializable
class RtpMap(val payload: Int, val codec: String, val rate: Int? = null, var encoding: Int? = null) {
    fun setNumChannels(channels: Int?) {
        encoding = channels
    }
}
