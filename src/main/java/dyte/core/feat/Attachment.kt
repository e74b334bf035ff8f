package dyte.core.feat

/**
 * One chat message of any kind; url holds the link of an image or file.
 */
open class Attachment(
    val userId: String,
    val displayName: String,
    val isHost: Boolean,
    val picture: String?,
    val type: ChatMessageType,
    val time: String,
    val url: String?,
    val mentions: List<String>?,
) {
    /** Set for messages of a chat channel. */
    var channelId: String? = null
}
