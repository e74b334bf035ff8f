package app.sdp

import kotlinx.serialization.Serializable

/**
 * An a=sctpmap line: the SCTP port, the protocol and the maximum message size.
 */
@Serializable
class DataChannelMedia(val protocol: String, val port: Int, val maxMessageSize: Int? = null)
