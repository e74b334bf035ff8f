/*
 * Implements room chat over a socket connection. Incoming single-message and batch events are
 * decoded into Attachment items and passed to the base controller's delivery methods. Outgoing
 * text, image and file messages are built as JSON bodies and sent as send-chat-message requests.
 * The event listeners are registered in init, so events are handled from construction onward.
 * History is fetched by a request that awaits a ChatMessagesModel reply and is decoded by the same
 * per-message parser. Any send that names participants is refused before anything reaches the
 * socket.
 */
package core.chat.roomnode

import app.media2.UtilsProvider
import app.meeting.model.SelfParticipant
import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import app.util2.SdkError
import app.util2.SdkErrorCode
import app.util2.Result
import kotlinx.coroutines.CoroutineScope
import dyte.core.feat.Attachment
import dyte.core.feat.FileChatMessageItem
import dyte.core.feat.RoomChatMessageItem
import dyte.core.feat.TextMessage
import sdk.observability.SdkLogger
import meeting.socket.inbound.ChatMessagesModel
import meeting.socket.inbound.ChatMessageModel
import kotlinx.datetime.Clock
import socket.events.InboundMeetingEvent
import socket2.MessageEventListener
import socket2.MessageParser
import socket2.SocketService
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import zb.ChatController
import base.EventEmitter
import meeting.listener.AttachmentListener
import zb.ChatFileUploader
import zb.ChatMessageType

internal class ChatRoomNodeController(
    private val platformUtilsProvider: UtilsProvider,
    selfPermissions: SelfParticipant,
    isChatEnabled: Boolean,
    isImageUploadEnabled: Boolean,
    private val peerID: String,
    private val displayName: String,
    roomNodeSocket: SocketService,
    socketIoMessageResponseParser: MessageParser,
    chatFileUploader: ChatFileUploader,
    scope: CoroutineScope,
    chatEvents: EventEmitter<AttachmentListener>,
) : ChatController(
    platformUtilsProvider,
    selfPermissions,
    isChatEnabled,
    isImageUploadEnabled,
    chatFileUploader,
    scope,
    chatEvents,
) {

    private val roomNodeSocket: SocketService
    private val socketIoMessageResponseParser: MessageParser

    /**
     * Fire-and-forget send shared by all three outgoing message kinds; it does not wait for any
     * reply from the server.
     */
    private suspend fun sendChatMessage(body: JsonObject) {
        roomNodeSocket.sendEvent(RequestMethod.SEND_CHAT_MESSAGE, body)
    }

    /**
     * The constructor parameters must be stored in the fields before registerEventHandlers runs,
     * because registration reads the roomNodeSocket field.
     */
    init {
        this.roomNodeSocket = roomNodeSocket
        this.socketIoMessageResponseParser = socketIoMessageResponseParser

        registerEventHandlers()
    }

    private fun registerEventHandlers() {
        roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGE,
            object : MessageEventListener {
                // If a single message has an unknown type, or a text message has a null text,
                // parseSocketMessage throws. The catch means nothing is delivered and the listener
                // returns normally.
                override suspend fun onMessageEvent(message: InboundMeetingEvent) {
                    SdkLogger.debug("DyteChat::onMessageEvent::on chat message")
                    val msgItem = message.payload as ChatMessageModel
                    try {
                        val chatMessage: Attachment = parseSocketMessage(msgItem)

                        deliverChatMessage(chatMessage)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
        )

        roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGES,
            object : MessageEventListener {
                // parseSocketMessages skips each message that fails to decode. The delivered list
                // can therefore be shorter than the batch, or empty when the batch's messages
                // field is null.
                override suspend fun onMessageEvent(message: InboundMeetingEvent) {
                    SdkLogger.debug("DyteChat::onMessageEvent::on chat messages")
                    val msgItem = message.payload as ChatMessagesModel

                    val messages: MutableList<Attachment> = parseSocketMessages(msgItem.messages)

                    deliverChatMessages(messages)
                }
            },
        )
    }

    /**
     * Chooses the item kind from the numeric type code: 0 is text, 1 is a room item built from the
     * link, and 2 is a file. A missing link or name becomes an empty string and a missing size
     * becomes 0. For example, type 2 with a null name and a null size yields a file item with name
     * "" and size 0. Every decoded item gets false and null for its third and fourth arguments and
     * no mentions. Any other code throws UnsupportedOperationException.
     */
    private fun parseSocketMessage(message: ChatMessageModel): Attachment {
        return when (message.type) {
            0 -> TextMessage(
                message.userId,
                message.displayName,
                false,
                null,
                checkNotNull(message.text) { "Text message is null" },
                message.time.formatTimestamp(),
                mentions = emptyList())

            1 -> RoomChatMessageItem(
                message.userId,
                message.displayName,
                false,
                null,
                message.link ?: "",
                message.time.formatTimestamp(),
                mentions = emptyList())

            2 -> FileChatMessageItem(
                message.userId,
                message.displayName,
                false,
                null,
                message.name ?: "",
                message.time.formatTimestamp(),
                message.link ?: "",
                message.size ?: 0,
                mentions = emptyList())

            else -> throw UnsupportedOperationException("Message type ${message.type} not supported")
        }
    }

    /**
     * Keeps the input order, logs and drops each message that fails to parse, and returns an empty
     * list for null input.
     */
    private fun parseSocketMessages(messages: List<ChatMessageModel>?): MutableList<Attachment> {
        val chatMessages: MutableList<Attachment> = mutableListOf()
        messages?.forEach {
            try {
                chatMessages.add( parseSocketMessage(it))
            } catch (exception: Exception) {
                SdkLogger.errorException("ChatSocketHandler::getChatMessagesSocketIO::error", exception)
            }
        }
        return chatMessages
    }

    /**
     * To fetch all the previous chat messages
     */
    override suspend fun getChatMessages(): List<Attachment>? {
        SdkLogger.debug("DyteChat::getChatMessages::")
        // Waits for the reply, decoded as ChatMessagesModel.
        val body = roomNodeSocket.sendEventAndAwait<ChatMessagesModel>(RequestMethod.GET_CHAT_MESSAGES, null)
        // A null messages field in the reply gives an empty list, so this path never returns null
        // even though the return type allows it.
        return parseSocketMessages(body.messages)
    }

    override suspend fun sendFileMessage(
        name: String,
        link: String,
        sizeBytes: Long,
        participantIds: List<String>
    ): Result<Unit, SdkError> {
        // A non-empty recipient list means a private message. That is not offered on this socket,
        // so a Failure is returned and nothing is sent.
        if (participantIds.isNotEmpty()) {
            SdkLogger.warn("DyteChat::sendFileMessageSocket::private_chat_unsupported")
            return Result.Failure(SdkError(SdkErrorCode.Chat_Not_Supported))
        }

        // The body fields match what parseSocketMessage reads back for a file (link, name and
        // size). The time field is the sender's clock in epoch milliseconds.
        val result = buildJsonObject {
            put("userId", peerID)
            put("displayName", displayName)
            put("type", ChatMessageType.FILE.code)
            put("link", link)
            put("name", name)
            put("size", sizeBytes)
            put("time", Clock.System.now().toEpochMilliseconds())
        }
        sendChatMessage(result)
        // Success only means the event was handed to the socket, not that the server accepted it.
        return Result.Success(Unit)
    }

    override suspend fun sendImageMessage(
        link: String,
        participantIds: List<String>
    ): Result<Unit, SdkError> {
        SdkLogger.info("DyteChat::sendImageMessageSocket::")
        // Private image messages are refused before any body is built.
        if (participantIds.isNotEmpty()) {
            SdkLogger.warn("sendImageMessageSocket::private_chat_unsupported")
            return Result.Failure(SdkError(SdkErrorCode.Chat_Files_Not_Supported))
        }
        val imageMessage = buildJsonObject {
            put("userId", peerID)
            put("displayName", displayName)
            put("type", ChatMessageType.IMAGE.code)
            put("link", link)
            put("time", Clock.System.now().toEpochMilliseconds())
        }
        sendChatMessage(imageMessage)
        return Result.Success(Unit)
    }

    override suspend fun sendTextMessage(
        message: String,
        participantIds: List<String>
    ): Result<Unit, SdkError> {
        SdkLogger.debug("DyteChat::sendTextMessageToSocket::")
        // This refusal is logged at debug level, while the file and image refusals log a warning.
        if (participantIds.isNotEmpty()) {
            SdkLogger.debug("DyteChat::sendTextMessage::private_chat_unsupported")
            return Result.Failure(SdkError(SdkErrorCode.Chat_Not_Supported))
        }

        // Text is carried under the "message" key. The type code comes from ChatMessageType.TEXT,
        // as the file and image bodies take theirs from the same enum.
        val messageInput = buildJsonObject {
            put("userId", peerID)
            put("displayName", displayName)
            put("type", ChatMessageType.TEXT.code)
            put("message", message)
            put("time", Clock.System.now().toEpochMilliseconds())
        }
        sendChatMessage(messageInput)
        return Result.Success(Unit)
    }

    companion object

}
