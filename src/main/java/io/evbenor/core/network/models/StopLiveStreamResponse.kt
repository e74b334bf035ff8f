/*
 * Serializable response wrapping StopLiveStreamData under data, which defaults to null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopLiveStreamResponse(
    val data: StopLiveStreamData? = null
)
