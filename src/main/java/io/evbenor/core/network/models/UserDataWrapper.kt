/*
 * Serializable envelope of a success flag with optional data and error, each null when absent.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import app.models.ApiError

@Serializable
internal data class UserDataWrapper(
    val success: Boolean,
    val data: ParticipantDataWrapper? = null,
    val error: ApiError? = null
)
