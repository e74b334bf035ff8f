package sdp

import kotlinx.serialization.Serializable

/** An a=source-filter line. */
@Serializable
class SourceFilter(
    val filterMode: String,
    val netType: String,
    val addressType: String,
    val destinationAddress: String,
    val sourceAddresses: String
)
