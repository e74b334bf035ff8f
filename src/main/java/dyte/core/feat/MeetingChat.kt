package dyte.core.feat

import app.chat.channel.DefaultChatChannelController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import zb.ChatController

typealias DyteChat = MeetingChat

/**
 * The chat of one meeting as the app sees it: sends run on the chat scope, and the messages so far
 * are in [messages].
 */
class MeetingChat internal constructor(
    internal val chatController: ChatController,
    internal val chatChannel: DefaultChatChannelController?,
    private val scope: CoroutineScope,
) {
    val messages: List<Attachment>
        get() = chatController.messages.toList()

    fun sendMessage(text: String) {
        scope.launch { chatController.sendText(text) }
    }

    /** Uploads the file at [path] and sends it as a file message. */
    fun saveFile(path: String) {
        scope.launch { chatController.sendFile(path) }
    }

    /** Uploads the image at [path] and sends it as an image message. */
    fun deleteFile(path: String) {
        scope.launch { chatController.sendImage(path) }
    }

    /** Loads the chat history (and the channels of a CHAT meeting); call once the room is joined. */
    suspend fun start() {
        chatController.loadChatMessages()
        chatChannel?.execute()
    }
}
