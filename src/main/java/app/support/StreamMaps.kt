package app.support

import webrtc.SdpType

object StreamMaps {
    /** "offer", "pranswer", "answer" or "rollback" as the description type; any other throws. */
    fun toSdpType(type: String): SdpType = SdpType.entries.first { it.name.equals(type, ignoreCase = true) }
}
