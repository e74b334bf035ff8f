/*
 * Carries chat over the socket service, both sending and receiving. Building the object registers
 * two listeners, one for room actions and one for peer actions. Each incoming payload is decoded
 * on a coroutine launched in the given scope, turned into an Attachment and handed to the
 * inherited addMessage. Outgoing text, image and file messages go to the room when peerIds is
 * empty and to the listed peers otherwise. getChatMessages fetches the history with a request and
 * reply, and drops any message it cannot convert.
 */
package app.chat

import app.media2.UtilsProvider
import app.meeting.model.SelfParticipant
import app.util2.SdkError
import app.util2.Result
import zb.FileInfo
import base.EventEmitter
import chat.ChatMessage
import chat.GetChatMessagesResponse
import chat.SendChatMessageToPeersRequest
import chat.SendChatMessageToPeersResponse
import chat.SendChatMessageToRoomRequest
import chat.SendChatMessageToRoomResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import dyte.core.feat.Attachment
import dyte.core.feat.FileChatMessageItem
import dyte.core.feat.RoomChatMessageItem
import dyte.core.feat.TextMessage
import observability.SdkLogger
import id.MessageListener
import id.SockratesSocketService
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import meeting.listener.AttachmentListener
import zb.ChatController
import zb.ChatFileUploader
import zb.ChatMessageType

internal class ChatSocketServiceController(
    platformUtilsProvider: UtilsProvider,
    private val selfParticipant: SelfParticipant,
    canSendTextPermission: Boolean,
    canSendFilesPermission: Boolean,
    private val socketService: SockratesSocketService,
    chatFileUploader: ChatFileUploader,
    scope: CoroutineScope,
    chatEvents: EventEmitter<AttachmentListener>,
) : ChatController(
    platformUtilsProvider,
    selfParticipant,
    canSendTextPermission,
    canSendFilesPermission,
    chatFileUploader,
    scope,
    chatEvents,
) {

    /**
     * Both listeners are declared above the init block, so they are built before
     * subscribeToSocketEvents runs and are never registered as null.
     */
    private val roomMessageListener = RoomMessageListener(scope, this)
    private val peerMessageListener = PeerMessageListener(scope, this)

    init {
        subscribeToSocketEvents()
    }

    /**
     * A null reply from requestResponse gives an empty list. Each message is converted on its own,
     * and one that throws is logged and left out. For example, three messages where one has type 5
     * give two items.
     */
    override suspend fun getChatMessages(): List<Attachment> {
        val response =
            socketService.requestResponse(SocketAction.GET_MESSAGES.code, null)?.let {
                GetChatMessagesResponse.ADAPTER.decode(it)
            }

        return response?.messages?.mapNotNull {
            try {
                it.toChatMessageItem()
            } catch (e: Exception) {
                SdkLogger.errorException("ChatSocketHandler::getChatMessages::error", e)
                null
            }
        }?.toList() ?: emptyList()
    }

    override suspend fun sendFileMessage(
        name: String,
        link: String,
        size: Long,
        peerIds: List<String>
    ): Result<Unit, SdkError> {
        // The file metadata goes out as a JSON string in the message payload, not as separate
        // fields.
        val meta = FileInfo(
            name = name,
            url = link,
            size = size
        )
        val type = ChatMessageType.FILE.code
        // Whether peerIds is empty decides the route for every send method: empty broadcasts to
        // the room, and non-empty sends privately.
        return if (peerIds.isNotEmpty()) {
            sendMessageToPeers(
                type,
                payload = Json.encodeToString(FileInfo.serializer(), meta),
                peerIds
            )
        } else
            sendMessageToRoom(type, payload = Json.encodeToString(FileInfo.serializer(), meta))
    }

    override suspend fun sendImageMessage(
        payload: String,
        peerIds: List<String>
    ): Result<Unit, SdkError> {
        return if (peerIds.isNotEmpty()) sendMessageToPeers(
            ChatMessageType.IMAGE.code,
            payload,
            peerIds
        ) else sendMessageToRoom(ChatMessageType.IMAGE.code, payload)
    }

    override suspend fun sendTextMessage(
        payload: String,
        peerIds: List<String>
    ): Result<Unit, SdkError> {
        return if (peerIds.isNotEmpty()) sendMessageToPeers(
            ChatMessageType.TEXT.code,
            payload,
            peerIds
        ) else sendMessageToRoom(
            ChatMessageType.TEXT.code,
            payload
        )
    }

    private suspend fun sendMessageToPeers(
        type: Int,
        payload: String,
        peerIds: List<String>
    ): Result<Unit, SdkError> {
        // The list is a copy with the sender's own id added at the end, so peerIds itself is not
        // changed. For example, ["a","b"] goes out as ["a","b",selfId].
        val ids = mutableListOf<String>()
        ids.addAll(peerIds)
        ids.add(selfParticipant.id)
        val request = SendChatMessageToPeersRequest(ids, type, payload)
        socketService.send(
            SocketAction.SEND_MESSAGE_TO_PEERS.code,
            SendChatMessageToPeersRequest.ADAPTER.encode(request)
        )
        // Success is returned as soon as send returns, and no reply is awaited.
        return Result.Success(Unit)
    }

    private suspend fun sendMessageToRoom(
        type: Int,
        payload: String
    ): Result<Unit, SdkError> {
        val request = SendChatMessageToRoomRequest(type, payload)
        socketService.send(
            SocketAction.SEND_MESSAGE_TO_ROOM.code,
            SendChatMessageToRoomRequest.ADAPTER.encode(request)
        )
        return Result.Success(Unit)
    }

    private fun subscribeToSocketEvents() {
        socketService.addMessageListener(SocketAction.SEND_MESSAGE_TO_ROOM.code, roomMessageListener)
        socketService.addMessageListener(
            SocketAction.SEND_MESSAGE_TO_PEERS.code,
            peerMessageListener
        )
    }

    /**
     * Ignores the action type and source. A null payload does nothing, and the work runs in a
     * launched coroutine so the socket callback returns at once.
     */
    class RoomMessageListener(
        private val scope: CoroutineScope,
        private val controller: ChatSocketServiceController
    ) : MessageListener {

        override fun onMessage(type: Int, source: String?, payload: ByteArray?) {
            scope.launch {
                payload?.let { controller.handleRoomMessage(it) }
            }
        }
    }

    /**
     * Drops replies with no message, with an error, or with a non-blank channelId. A channelId of
     * "" or null is accepted, and "abc" is dropped. Decode and conversion failures are logged and
     * swallowed.
     */
    private fun handleRoomMessage(payload: ByteArray) {
        try {
            val response = SendChatMessageToRoomResponse.ADAPTER.decode(payload)
            val msg = response.message ?: return
            if (msg.error != null || !msg.channelId.isNullOrBlank()) return
            addMessage(msg.toChatMessageItem())
        } catch (e: Exception) {
            SdkLogger.errorException("ChatSocketHandler::getChatMessagesSocketService::error", e)
        }
    }

    class PeerMessageListener(
        private val scope: CoroutineScope,
        private val controller: ChatSocketServiceController
    ) : MessageListener {

        override fun onMessage(type: Int, source: String?, payload: ByteArray?) {
            scope.launch {
                payload?.let { controller.handlePrivateMessage(it) }
            }
        }
    }

    /**
     * Unlike the room handler, this one does not check channelId, so only a missing message or an
     * error set on it stops the message.
     */
    private fun handlePrivateMessage(payload: ByteArray) {
        try {
            val response = SendChatMessageToPeersResponse.ADAPTER.decode(payload)
            val msg = response.message ?: return
            if (msg.error != null) return
            addMessage(msg.toChatMessageItem())
        } catch (e: Exception) {
            SdkLogger.errorException(
                "ChatSocketHandler::getPrivateChatMessagesSocketService::error",
                e
            )
        }
    }

    /**
     * Maps the wire type 0, 1 or 2 to a text, room or file item, and throws for any other type.
     * isHost is always false, picture is always null and peerIds become mentions.
     */
    private fun ChatMessage.toChatMessageItem(): Attachment {
        return when (this.type) {
            0 -> TextMessage(
                this.userId,
                this.displayName,
                isHost = false,
                picture = null,
                message = this.payload,
                this.timestamp.formatTimestamp(),
                mentions = this.peerIds
            )

            1 -> RoomChatMessageItem(
                this.userId,
                this.displayName,
                isHost = false,
                picture = null,
                this.payload,
                this.timestamp.formatTimestamp(),
                mentions = this.peerIds
            )

            2 -> {
                // File messages carry a JSON payload; a missing key throws and the message is skipped by the caller
                val json = Json.parseToJsonElement(this.payload).jsonObject
                // getValue throws when the key is absent, which drops the message where it is
                // called from.
                val name = json.getValue("name").jsonPrimitive.content
                // size must be an integer JSON value, or the conversion throws and the message is
                // dropped.
                val size = json.getValue("size").jsonPrimitive.long
                // The URL is read from the "link" key of the payload.
                val url = json.getValue("link").jsonPrimitive.content
                FileChatMessageItem(
                    this.userId,
                    this.displayName,
                    false,
                    null,
                    name,
                    this.timestamp.formatTimestamp(),
                    url,
                    size,
                    mentions = this.peerIds
                )
            }

            else -> throw UnsupportedOperationException("Message type ${this.type} not supported")
        }
    }
}
