package app.chat.channel

import app.media2.PlatformUtils
import app.models.ChatChannelPermissions
import app.chat.SocketAction
import base.EventEmitter
import domain.ChatChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import observability.AppLogger
import id.MessageListener
import id.SocketService
import meeting.listener.ChatListener
import zb.ChatFileUploader
import zb.ChatMessageMapper
import chat.GetChatChannelResponse
import chat.SendChatMessageToRoomResponse

class DefaultChatChannelController internal constructor(
  private val selfUserId: String,
  private val chatChannelPermissions: ChatChannelPermissions,
  private val chatFileUploader: ChatFileUploader,
  private val platformFileProvider: PlatformUtils,
  private val socketService: SocketService,
  private val chatMessageMapper: ChatMessageMapper,
  private val chatChannelEventEmitter: EventEmitter<ChatListener>,
  private val scope: CoroutineScope
) : SuspendAction {
  private val logger = AppLogger

  internal val chatChannels: MutableList<ChatChannel> = mutableListOf()

  private val socketEventListener =
    MessageListener { type, _, byteArray ->
      scope.launch {
        handleSocketEvent(type, byteArray)
      }
    }

  init {
    socketService.addMessageListener(
      ChatChannelOperation.CREATE_CHAT_CHANNEL.operationId,
      socketEventListener
    )
    socketService.addMessageListener(
      ChatChannelOperation.UPDATE_CHAT_CHANNEL.operationId,
      socketEventListener
    )

    socketService.addMessageListener(
      SocketAction.SEND_MESSAGE_TO_ROOM.code,
      socketEventListener
    )
  }

  private fun handleSocketEvent(type: Int, data: ByteArray?) {
    when (type) {
      ChatChannelOperation.CREATE_CHAT_CHANNEL.operationId -> {
        if (data == null) return
        val getChatChannelResponse = try {
          GetChatChannelResponse.ADAPTER.decode(data)
        } catch (e: Exception) {
          logger.info("ChatChannelController::handle CREATE_CHAT_CHANNEL event::failed to decode GetChatChannelResponse")
          return
        }

        if (getChatChannelResponse.chatChannels.isEmpty()) {
          logger.info("ChatChannelController::handle CREATE_CHAT_CHANNEL event::response missing created channel")
          return
        }

        val newChannel =
          mapChatChannel(getChatChannelResponse.chatChannels[0], chatMessageMapper)
        chatChannels.add(newChannel)
        chatChannelEventEmitter.emitEvent {
          it.onMessageEdited(newChannel)
          it.onMessagesLoaded(chatChannels)
        }
      }

      ChatChannelOperation.UPDATE_CHAT_CHANNEL.operationId -> {
        if (data == null) return
        val getChatChannelResponse = try {
          GetChatChannelResponse.ADAPTER.decode(data)
        } catch (e: Exception) {
          logger.info("ChatChannelController::handle UPDATE_CHAT_CHANNEL event::failed to decode GetChatChannelResponse")
          return
        }

        if (getChatChannelResponse.chatChannels.isEmpty()) {
          logger.info("ChatChannelController::handle UPDATE_CHAT_CHANNEL event::response missing updated channel")
          return
        }

        val updatedChannel =
          mapChatChannel(getChatChannelResponse.chatChannels[0], chatMessageMapper)
        // replace the updated channel in the existing list
        val existingChannelIndex = chatChannels.indexOfFirst { it.id == updatedChannel.id }
        if (existingChannelIndex == -1) return

        chatChannels[existingChannelIndex] = updatedChannel
        chatChannelEventEmitter.emitEvent {
          it.onMessageSent(updatedChannel)
          it.onMessagesLoaded(chatChannels)
        }
      }

      SocketAction.SEND_MESSAGE_TO_ROOM.code -> {
        if (data == null) return
        val sendChatMessageToRoomResponse = try {
          SendChatMessageToRoomResponse.ADAPTER.decode(data)
        } catch (e: Exception) {
          AppLogger.info("ChatChannelController::handle SEND_MESSAGE_TO_ROOM event::failed to decode SendChatMessageToRoomResponse")
          return
        }

        val chatMessage = sendChatMessageToRoomResponse.message ?: return
        if (chatMessage.channelId.isNullOrBlank()) {
          return
        }

        val attachment = chatMessageMapper.toAttachment(chatMessage)
        val channelIndex = chatChannels.indexOfFirst { it.id == attachment.channelId }
        if (channelIndex == -1) return

        val updatedChannel = chatChannels[channelIndex].copy(
          latestMessage = attachment,
          unreadCount = chatChannels[channelIndex].unreadCount + 1
        )
        chatChannels[channelIndex] = updatedChannel
        chatChannelEventEmitter.emitEvent {
          it.onAttachmentUploaded(updatedChannel.id, attachment)
          it.onMessageSent(updatedChannel)
          it.onMessagesLoaded(chatChannels)
        }
      }

      else -> {
        logger.info("ChatChannelController::handleChatChannelSocketEvent::invalid event $type")
      }
    }
  }

  companion object {
    private val supportedImageTypes = listOf("image/jpeg", "image/png")

    private fun parseVisibility(value: String?): ChatChannel.Visibility {
      return when (value) {
        "public" -> ChatChannel.Visibility.PUBLIC
        else -> ChatChannel.Visibility.PRIVATE
      }
    }

    private fun mapChatChannel(socketChatChannel: chat.ChatChannel, chatMessageMapper: ChatMessageMapper): ChatChannel {
      val latestMessage = socketChatChannel.latestMessageAndUnreadCount?.message?.let { it ->
        chatMessageMapper.toAttachment(it)
      }

      val unreadCount = socketChatChannel.latestMessageAndUnreadCount?.unreadCount ?: 0L

      return ChatChannel(
        id = socketChatChannel.id,
        name = socketChatChannel.name,
        createdAt = socketChatChannel.createdAt,
        visibility = parseVisibility(socketChatChannel.visibility),
        lastUpdated = socketChatChannel.lastUpdated,
        latestMessage = latestMessage,
        unreadCount = unreadCount,
        topic = socketChatChannel.topic
      )
    }
  }

  override suspend fun execute() {
    try {
      val response = socketService.requestResponse(SocketAction.GET_ALL_CHAT_CHANNELS.code, null)
      if (response == null) {
        logger.info("ChatChannelController::loadChatChannels::socket response is null")
        return
      }

      val getAllChatChannelResponse = try {
        GetChatChannelResponse.ADAPTER.decode(response)
      } catch (e: Exception) {
        logger.info("ChatChannelController::loadChatChannels::failed to decode getAllChatChannelResponse")
        return
      }

      val channels = getAllChatChannelResponse.chatChannels.mapNotNull {
        try {
          mapChatChannel(it, chatMessageMapper)
        } catch (e: Exception) {
          logger.warn(
            "ChatChannelController::loadChatChannels::socketChatChannel parsing failed",
            mapOf("error" to (e.message ?: ""))
          )
          null
        }
      }

      chatChannels.clear()
      chatChannels.addAll(channels)

      if (channels.isNotEmpty()) {
        chatChannelEventEmitter.emitEvent {
          it.onMessagesLoaded(chatChannels)
        }
      }
    } catch (e: Exception) {
      logger.errorException("ChatChannelController::loadChatChannels::error", e)
    }
  }
}
