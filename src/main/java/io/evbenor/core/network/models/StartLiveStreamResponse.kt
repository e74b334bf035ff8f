/*
 * Serializable response wrapper whose data field decodes to null when absent.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StartLiveStreamResponse(
    val data: LiveStreamData? = null
)
