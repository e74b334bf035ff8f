/*
 * Serializable wrapper whose data field holds the token payload, so decoding expects nested JSON.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthResponse(
    val data: PluginAuthDataResponse
)
