package sdp

import kotlinx.serialization.Serializable

/** An a=simulcast line: each direction with its stream list, e.g. "send r0;r1" and "recv r2". */
@Serializable
class Simulcast(val sendStreams: String, val receiveStreams: String)
