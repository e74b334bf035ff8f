/*
 * Flattens a chat message into a string-keyed map. The fields every Attachment has are written
 * first. A text message then adds its message, and a file message adds its name and size. Any
 * other kind keeps only the common fields, its url included.
 */
package core.feat

import dyte.core.feat.Attachment
import dyte.core.feat.FileChatMessageItem
import dyte.core.feat.TextMessage

/** A chat message as the map the Dart side reads: the common fields, then the kind's own. */
object AttachmentMapper {
    fun toMap(attachment: Attachment): Map<String, Any?> {
        // type is written as the lower-cased enum name, so FILE becomes "file".
        val map = mutableMapOf<String, Any?>(
            "userId" to attachment.userId,
            "displayName" to attachment.displayName,
            "isHost" to attachment.isHost,
            "picture" to attachment.picture,
            "type" to attachment.type.name.lowercase(),
            "time" to attachment.time,
            "url" to attachment.url,
            "mentions" to attachment.mentions,
            "channelId" to attachment.channelId,
        )
        when (attachment) {
            is TextMessage -> map["message"] = attachment.message
            is FileChatMessageItem -> {
                map["name"] = attachment.name
                map["size"] = attachment.size
            }
            else -> Unit
        }
        return map
    }
}
