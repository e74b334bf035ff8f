package meeting.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * Reply to getChatMessages and the chat-messages push.
 */
@Serializable
data class ChatMessagesModel(
    val messages: List<ChatMessageModel>? = null,
) : EventPayload()
