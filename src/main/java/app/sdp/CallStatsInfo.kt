package app.sdp

import kotlinx.serialization.Serializable

/**
 * An a=fingerprint line: the hash function and the fingerprint.
 */
@Serializable
class CallStatsInfo(val type: String, val hash: String)
