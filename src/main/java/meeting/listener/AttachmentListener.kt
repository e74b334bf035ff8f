package meeting.listener

import dyte.core.feat.Attachment

/**
 * Neither callback has a default body, so every implementer must handle both loading and removal.
 */
interface AttachmentListener : MeetingEventListener {
    /**
     * Called when the attachments are attached to the message successfully.
     * @param attachments: A list of successfully loaded attachments.
     */
    fun onAttachmentsLoaded(attachments: List<Attachment>)

    /**
     * Called when the attachments are detached from the message successfully.
     * @param attachment: Removed attachment.
     */
    fun onAttachmentRemoved(attachment: Attachment)
}
