/*
 * Lists selected peer ids, plus compulsory peers that default to null when the input omits them.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

@Serializable
internal data class WebSocketSelectedPeersModel(
    val peerIds: List<String>,
    val compulsoryPeers: List<String>? = null
) : EventPayload()
