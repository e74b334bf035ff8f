package domain

import dyte.core.feat.Attachment

/** A chat channel of a CHAT meeting with its latest message and unread count. */
data class ChatChannel(
    val id: String,
    val name: String,
    val createdAt: Long,
    val visibility: Visibility,
    val lastUpdated: Long,
    val latestMessage: Attachment?,
    val unreadCount: Long,
    val topic: String?,
) {
    enum class Visibility { PUBLIC, PRIVATE }
}
