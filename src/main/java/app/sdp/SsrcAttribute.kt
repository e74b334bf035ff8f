package app.sdp

import kotlinx.serialization.Serializable

/**
 * An a=ssrc line: the SSRC, the attribute name (cname, msid, ...) and its value.
 */
@Serializable
class SsrcAttribute(val id: Long = 0, val attribute: String = "", val value: String = "")
