/*
 * Serializable wrapper holding one required participant record under the JSON key user.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class UserDataWrapperV1(
    val user: ParticipantData
)
