/*
 * Decodes a JSON object whose iceServers array becomes a list of IceServerData.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class IceServersWrapper(
    val iceServers: List<IceServerData>
)
