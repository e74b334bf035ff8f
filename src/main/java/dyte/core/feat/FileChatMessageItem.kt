package dyte.core.feat

/** A file message: its name, link and size in bytes. */
class FileChatMessageItem internal constructor(
    userId: String,
    displayName: String,
    isHost: Boolean,
    picture: String?,
    val name: String,
    time: String,
    val link: String,
    val size: Long,
    mentions: List<String>?,
) : Attachment(userId, displayName, isHost, picture, ChatMessageType.FILE, time, link, mentions)
