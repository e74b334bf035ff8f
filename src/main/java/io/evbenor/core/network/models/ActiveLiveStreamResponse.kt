/*
 * Serializable wrapper whose single data field carries the active stream's LiveStreamData.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ActiveLiveStreamResponse(
    val data: LiveStreamData,
)
