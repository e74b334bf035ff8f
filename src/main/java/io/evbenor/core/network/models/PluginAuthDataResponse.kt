/*
 * Serializable payload holding one token string, nested under PluginAuthResponse's data field.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthDataResponse(
    val token: String
)
