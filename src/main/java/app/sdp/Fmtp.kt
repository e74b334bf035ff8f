package app.sdp

import kotlinx.serialization.Serializable

/**
 * An a=fmtp line: the payload type and its parameters as written, e.g. "minptime=10;useinbandfec=1".
 */
@Serializable
class Fmtp(val payload: Int, var config: String = "")
