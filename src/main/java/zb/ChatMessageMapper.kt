/*
 * Chooses the Attachment subtype by matching the message's numeric type against the
 * ChatMessageType codes, formats the timestamp with platformUtils, and copies the channel id onto
 * the result.
 */
package zb

import app.media2.PlatformUtils
import chat.ChatMessage
import dyte.core.feat.Attachment
import dyte.core.feat.FileChatMessageItem
import dyte.core.feat.RoomChatMessageItem
import dyte.core.feat.TextMessage
import kotlinx.serialization.json.Json

/** Turns a socket-service chat message into an Attachment; an unknown type throws. */
class ChatMessageMapper(private val platformUtils: PlatformUtils) {
    fun toAttachment(message: ChatMessage): Attachment {
        val time = platformUtils.formatDuration(message.timestamp)
        val attachment = when (message.type) {
            ChatMessageType.TEXT.code -> TextMessage(message.userId, message.displayName, false, null, message.payload, time, mentions = message.peerIds)
            ChatMessageType.IMAGE.code -> RoomChatMessageItem(message.userId, message.displayName, false, null, message.payload, time, message.peerIds)
            ChatMessageType.FILE.code -> {
                // A file message carries FileInfo JSON in its payload. Malformed JSON makes
                // decodeFromString throw, just as an unknown type does below.
                val file = Json.decodeFromString(FileInfo.serializer(), message.payload)
                FileChatMessageItem(message.userId, message.displayName, false, null, file.name, time, file.url, file.size, message.peerIds)
            }
            else -> throw UnsupportedOperationException("Message type ${message.type} not supported")
        }
        // Set here once, so the result of every branch gets it.
        attachment.channelId = message.channelId
        return attachment
    }
}
