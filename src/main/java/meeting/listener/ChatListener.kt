package meeting.listener

import domain.ChatChannel
import dyte.core.feat.Attachment

/**
 * All four callbacks are abstract, so an implementer must supply each. Sends and edits report a
 * ChatChannel, while uploads report the message ID with the attachment.
 */
interface ChatListener : MeetingEventListener {
    /**
     * Called when sending of the message is successful
     * @param chatChannel: The chatChannel added to message channel.
     */
    fun onMessageSent(chatChannel: ChatChannel)

    /**
     * Called when editing the message is successful
     * @param chatChannel: The chatChannel edited in message channel.
     */
    fun onMessageEdited(chatChannel: ChatChannel)

    /**
     * Called when uploading the file is successful.
     * @param messageId: The ID of the associated message.
     * @param attachment: The attachment added to message channel.
     */
    fun onAttachmentUploaded(messageId: String, attachment: Attachment)

    /**
     * Called when messages are loaded successfully.
     * @param messages: The loaded messages channels.
     */
    fun onMessagesLoaded(messages: List<ChatChannel>)
}
