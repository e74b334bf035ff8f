/*
 * Outer serializable layer of the V1 session response, reached through data, then session.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class MeetingSessionDataResponseV1(
    val data: MeetingSessionDataWrapperV1
)
