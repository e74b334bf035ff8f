/*
 * Inner V1 layer, holding MeetingSessionData under the session key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class MeetingSessionDataWrapperV1(
    val session: MeetingSessionData
)
