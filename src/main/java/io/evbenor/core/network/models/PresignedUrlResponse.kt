/*
 * Serializable wrapper that reads a JSON payload nested under a data key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class PresignedUrlResponse(val data: PresignedUrlData)
