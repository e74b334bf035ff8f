package sdp

import kotlinx.serialization.Serializable

/** An a=rtcp-fb:<payload> trr-int <interval> line. */
@Serializable
class RtcpFbTrrInt(val payload: Int, val interval: Int)
