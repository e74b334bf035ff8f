package dyte.core.feat

/** An image message; link is where the uploaded image is read. */
class RoomChatMessageItem internal constructor(
    userId: String,
    displayName: String,
    isHost: Boolean,
    picture: String?,
    val link: String,
    time: String,
    mentions: List<String>?,
) : Attachment(userId, displayName, isHost, picture, ChatMessageType.IMAGE, time, link, mentions)
