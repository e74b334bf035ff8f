package app.sdp

import kotlinx.serialization.Serializable

/**
 * An a=extmap line: the extension id (value), optional direction, the encrypt uri (config), the
 * extension uri and its trailing parameters.
 */
@Serializable
class RtcpFeedback(
    val value: Int,
    val direction: String? = null,
    val config: String? = null,
    val uri: String,
    val parameters: String? = null
)
