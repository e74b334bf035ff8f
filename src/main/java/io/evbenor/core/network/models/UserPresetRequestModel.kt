package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Body of the v1 preset request; the keys are the property names.
 */
@Serializable
internal data class UserPresetRequestModel(
    val authToken: String,
    val clientFromApp: String,
    val roomName: String,
    val version: String
)
