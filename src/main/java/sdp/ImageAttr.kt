package sdp

import kotlinx.serialization.Serializable

/** An a=imageattr line, kept as written. */
@Serializable
class ImageAttr(val attributes: String)
