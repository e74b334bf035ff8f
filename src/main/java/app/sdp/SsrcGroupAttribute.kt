package app.sdp

import kotlinx.serialization.Serializable

/**
 * An a=ssrc-group line: the semantics (FID, SIM) and the SSRCs, space-separated.
 */
@Serializable
class SsrcGroupAttribute(val semantics: String, val ssrcIds: String)
