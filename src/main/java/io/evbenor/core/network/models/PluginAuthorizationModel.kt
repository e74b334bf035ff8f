/*
 * Serializable pair of room name and peer id strings, both required when decoding.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthorizationModel(
    val roomName: String,
    val peerId: String
)
