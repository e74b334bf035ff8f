/*
 * Serializable request with a required room name and a nullable filename.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlRequest(
    val roomName: String,
    val filename: String?,
)
