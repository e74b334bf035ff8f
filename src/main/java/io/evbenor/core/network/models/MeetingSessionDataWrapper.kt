/*
 * Serializable pairing of a success flag with the MeetingSessionData payload.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class MeetingSessionDataWrapper(
    val success: Boolean,
    val data: MeetingSessionData
)
