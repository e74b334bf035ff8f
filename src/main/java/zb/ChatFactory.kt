/*
 * Builds a MeetingChat for one meeting from participant data, permissions, sockets and emitters
 * supplied at construction. Each create call makes a fresh coroutine scope and one
 * DefaultChatFileUploader, and both are shared by every controller built in that call. The
 * chatSocketServer string picks one of two chat controllers. A DefaultChatChannelController is
 * added only for CHAT meetings when chatEventListener and messageStore are both present. The
 * scope, controller and optional channel are then bundled into the returned MeetingChat.
 */
package zb

import app.chat.channel.DefaultChatChannelController
import core.chat.roomnode.ChatRoomNodeController
import app.chat.ChatSocketServiceController
import socket2.MessageParser
import socket2.SocketService
import base.EventEmitter
import dyte.core.feat.MeetingChat
import id.SockratesSocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext
import meeting.listener.AttachmentListener
import meeting.listener.ChatListener
import app.meeting.model.MeetingType
import app.meeting.model.SelfParticipant
import app.evbenor.presign.PresignedUrlApiService
import app.models.ChatChannelPermissions
import app.models.ChatMessagePermissions
import app.models.PrivateChatPermissions
import dyte.observability.Logger
import app.media2.UtilsProvider

internal class ChatFactory(
    private val selfPeerId: String,
    private val selfUserId: String,
    private val selfDisplayName: String,
    private val selfParticipant: SelfParticipant,
    private val privateChatPermissions: PrivateChatPermissions,
    private val chatEventListener: ChatChannelPermissions?,
    private val chatEventHandler: ChatMessagePermissions?,
    private val roomNodeSocket: SocketService,
    private val sockratesSocketService: SockratesSocketService,
    private val apiBaseUrl: String,
    private val platformUtilsProvider: UtilsProvider,
    private val socketIoMessageResponseParser: MessageParser,
    private val meetingType: MeetingType,
    private val roomUUID: String,
    private val messageStore: EventEmitter<ChatListener>?,
    private val chatEvents: EventEmitter<AttachmentListener>,
) {
    /**
     * Returns a new MeetingChat per call; calling it twice gives two independent scopes and
     * uploaders that still run on the same thread.
     */
    fun create(chatSocketServer: String): MeetingChat {
        // Each call starts a new scope on the one shared thread named DyteChat.
        val coroutineScope = CoroutineScope(chatContext)
        // A single uploader instance is passed to both the controller and the channel, so an
        // upload room change made through one is seen by the other.
        val chatFileUploader = DefaultChatFileUploader(
            roomUUID = roomUUID,
            presignedUrlApiService = PresignedUrlApiService(apiBaseUrl),
        )
        // The exact, case-sensitive value "socket-service" selects the socket-service controller;
        // any other string, including an empty one, falls back to the room-node controller.
        val chatController = if (chatSocketServer == "socket-service") {
            Logger.info("DyteChat::create::using socket-service-chat")
            ChatSocketServiceController(
                platformUtilsProvider = platformUtilsProvider,
                selfParticipant = selfParticipant,
                canSendTextPermission = privateChatPermissions.canSendText,
                canSendFilesPermission = privateChatPermissions.canSendFiles,
                socketService = sockratesSocketService,
                chatFileUploader = chatFileUploader,
                scope = coroutineScope,
                chatEvents = chatEvents,
            )
        } else {
            Logger.info("DyteChat::create::using room-node-chat")
            // The room-node path uses the peer id and display name, while the socket-service path
            // uses the Sockrates socket and gets identity only from selfParticipant.
            ChatRoomNodeController(
                platformUtilsProvider = platformUtilsProvider,
                selfPermissions = selfParticipant,
                isChatEnabled = privateChatPermissions.canSendText,
                isImageUploadEnabled = privateChatPermissions.canSendFiles,
                peerID = selfPeerId,
                displayName = selfDisplayName,
                roomNodeSocket = roomNodeSocket,
                socketIoMessageResponseParser = socketIoMessageResponseParser,
                chatFileUploader = chatFileUploader,
                scope = coroutineScope,
                chatEvents = chatEvents,
            )
        }
        // Yields null unless all three checks pass, for example a CHAT meeting with a null
        // messageStore gets no channel controller.
        val chatChannel = when {
            meetingType == MeetingType.CHAT && chatEventListener != null && messageStore != null -> {
                DefaultChatChannelController(
                    selfUserId = selfUserId,
                    chatChannelPermissions = chatEventListener,
                    chatFileUploader = chatFileUploader,
                    platformFileProvider = platformUtilsProvider.platformUtils,
                    socketService = sockratesSocketService,
                    chatMessageMapper = ChatMessageMapper(platformUtilsProvider.platformUtils),
                    chatChannelEventEmitter = messageStore,
                    scope = coroutineScope,
                )
            }
            else -> null
        }
        // The scope goes into MeetingChat with the controllers, so whatever holds MeetingChat
        // holds the lifetime of the coroutines launched on it.
        return MeetingChat(chatController, chatChannel, coroutineScope)
    }

    private companion object {
        /**
         * A dedicated thread created once for the class and shared by every ChatFactory instance,
         * so chat coroutines from all meetings run one at a time on it.
         */
        private val chatContext = newSingleThreadContext("DyteChat")
    }
}
