/*
 * Holds the permission checks, the upload step and the in-memory message list shared by chat
 * transports, while subclasses supply the fetch and send calls. sendText, sendFile and sendImage
 * check permission and input first, and return a Failure without reaching the transport when a
 * check fails. File and image sends upload through chatFileUploader, then pass the returned link
 * to the subclass. History and incoming messages go into messages, and chatEvents announces each
 * change with a full snapshot.
 */
package zb

import app.media2.PlatformFile
import app.media2.UtilsProvider
import app.meeting.model.SelfParticipant
import app.util2.Result
import app.util2.SdkError
import app.util2.SdkErrorCode
import base.EventEmitter
import dyte.core.feat.Attachment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import meeting.listener.AttachmentListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of the room-node and socket-service chat controllers: checks, uploads and the message list
 * live here, the transport in the subclasses.
 */
internal abstract class ChatController(
    private val platformUtilsProvider: UtilsProvider,
    selfParticipant: SelfParticipant,
    private val canSendText: Boolean,
    private val canSendFiles: Boolean,
    private val chatFileUploader: ChatFileUploader,
    protected val scope: CoroutineScope,
    private val chatEvents: EventEmitter<AttachmentListener>,
) : ChatStateHandler {
    /**
     * CopyOnWriteArrayList lets readers iterate a snapshot while other coroutines add messages.
     */
    val messages: MutableList<Attachment> = CopyOnWriteArrayList()

    abstract suspend fun getChatMessages(): List<Attachment>?

    abstract suspend fun sendTextMessage(payload: String, peerIds: List<String>): Result<Unit, SdkError>

    abstract suspend fun sendImageMessage(payload: String, peerIds: List<String>): Result<Unit, SdkError>

    abstract suspend fun sendFileMessage(name: String, link: String, size: Long, peerIds: List<String>): Result<Unit, SdkError>

    /** Loads the history and hands it to the listeners; called once the room is joined. */
    suspend fun loadChatMessages() {
        // A null result leaves the list as it is and emits nothing.
        val history = getChatMessages() ?: return
        messages.clear()
        messages.addAll(history)
        // Listeners get a copy, so later changes to messages do not alter the list they were
        // handed.
        chatEvents.emitEvent { it.onAttachmentsLoaded(messages.toList()) }
    }

    protected fun addMessage(message: Attachment) {
        messages.add(message)
        chatEvents.emitEvent { it.onAttachmentRemoved(message) }
        // Each added message also sends the full list, so a listener that handles only
        // onAttachmentsLoaded stays current.
        chatEvents.emitEvent { it.onAttachmentsLoaded(messages.toList()) }
    }

    protected fun deliverChatMessage(message: Attachment) = addMessage(message)

    /**
     * Replaces the list wholesale, as loadChatMessages does, for history that a subclass receives
     * rather than fetches.
     */
    protected fun deliverChatMessages(history: List<Attachment>) {
        messages.clear()
        messages.addAll(history)
        chatEvents.emitEvent { it.onAttachmentsLoaded(messages.toList()) }
    }

    /** Stops the chat's scope; nothing is sent or received after this. */
    override suspend fun close() {
        scope.cancel()
    }

    override fun setRoomUuid(uuid: String) = chatFileUploader.setUuid(uuid)

    protected fun Long.formatTimestamp(): String = platformUtilsProvider.platformUtils.formatDuration(this)

    suspend fun sendText(message: String, peerIds: List<String> = emptyList()): Result<Unit, SdkError> {
        // Permission is checked before content, so a sender without permission gets
        // Chat_Permission_Denied even for a blank message. Blank covers empty and whitespace-only
        // text such as "  ".
        if (!canSendText) return Result.Failure(SdkError(SdkErrorCode.Chat_Permission_Denied))
        if (message.isBlank()) return Result.Failure(SdkError(SdkErrorCode.Chat_Message_Empty))
        return sendTextMessage(message, peerIds)
    }

    suspend fun sendFile(path: String, peerIds: List<String> = emptyList()): Result<Unit, SdkError> {
        // On success, the name and size come from the uploaded PlatformFile and the link from the
        // uploader. An upload Failure is returned unchanged, and no message is sent.
        return when (val upload = upload(path)) {
            is Result.Success -> sendFileMessage(upload.value.first.name, upload.value.second, upload.value.first.size, peerIds)
            is Result.Failure -> upload
        }
    }

    suspend fun sendImage(path: String, peerIds: List<String> = emptyList()): Result<Unit, SdkError> {
        // An image message carries only the uploaded link.
        return when (val upload = upload(path)) {
            is Result.Success -> sendImageMessage(upload.value.second, peerIds)
            is Result.Failure -> upload
        }
    }

    private suspend fun upload(path: String): Result<Pair<PlatformFile, String>, SdkError> {
        // Permission is checked before the file is resolved, so no upload starts without it. A
        // path that getPlayerConfig cannot resolve (null) and any uploader failure both become
        // Chat_File_Upload_Failed, and the uploader's reason is dropped.
        if (!canSendFiles) return Result.Failure(SdkError(SdkErrorCode.Chat_Permission_Denied))
        val file = platformUtilsProvider.platformUtils.getPlayerConfig(path)
            ?: return Result.Failure(SdkError(SdkErrorCode.Chat_File_Upload_Failed))
        return when (val upload = chatFileUploader.uploadFile(file)) {
            is UploadResult.Success -> Result.Success(file to upload.url)
            is UploadResult.Failure -> Result.Failure(SdkError(SdkErrorCode.Chat_File_Upload_Failed))
        }
    }
}
