/*
 * Turns attachment callbacks into sink events, converting each Attachment with
 * AttachmentMapper.toMap before sending. A single ParamBuilder held in a field is cleared at the
 * start of each call, so events never share arguments.
 */
package app.events

import app.args.EventSink
import app.args.ParamBuilder
import dyte.core.feat.Attachment
import core.feat.AttachmentMapper
import meeting.listener.AttachmentListener

class ChatEventSender(private val sink: EventSink) : AttachmentListener {

    private val builder = ParamBuilder()

    override fun onAttachmentRemoved(message: Attachment) {
        sink.success(
            builder
                .clear()
                .setName("onNewChatMessage")
                .setArgs(
                    hashMapOf(
                        "message" to AttachmentMapper.toMap(message)
                    )
                )
                .build()
        )
    }

    /**
     * The list is mapped element by element in order; an empty list still sends the event, with an
     * empty "messages" list.
     */
    override fun onAttachmentsLoaded(messages: List<Attachment>) {
        sink.success(
            builder
                .clear()
                .setName("onChatUpdates")
                .setArgs(
                    hashMapOf(
                        "messages" to messages.map { AttachmentMapper.toMap(it) }
                    )
                )
                .build()
        )
    }
}
