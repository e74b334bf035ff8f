package meeting.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * One room-node chat message: type 0 carries text, 1 a link, 2 a file (name, link, size).
 */
@Serializable
data class ChatMessageModel(
    val id: String = "",
    val type: Int = 0,
    val userId: String = "",
    val displayName: String = "",
    val text: String? = null,
    val link: String? = null,
    val name: String? = null,
    val size: Long? = null,
    val time: Long = 0L,
) : EventPayload()
