/*
 * Decodes the playback_url JSON key into url, and the key must be present because it has no
 * default.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamData(
    @SerialName("playback_url") val url: String,
)
