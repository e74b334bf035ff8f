/*
 * Implements BreakoutListener and passes its two callbacks on as events carrying PollMessage maps,
 * each produced by PollMessage.toMap(). The ParamBuilder held in a field is cleared at the start
 * of each call, before the name and args are set.
 */
package app.events

import app.args.EventSink
import app.args.ParamBuilder
import dyte.core.feat.PollMessage
import meeting.listener.BreakoutListener

class PollEventSender(private val sink: EventSink) : BreakoutListener {

    private val builder = ParamBuilder()

    /**
     * The list keeps its order; an empty list sends an empty "pollMessages" list.
     */
    override fun onBreakoutRoomsListed(pollMessages: List<PollMessage>) {
        sink.success(
            builder
                .clear()
                .setName("onPollUpdates")
                .setArgs(
                    hashMapOf(
                        "pollMessages" to pollMessages.map { it.toMap() }
                    )
                )
                .build()
        )
    }

    override fun onBreakoutRoomUpdated(poll: PollMessage) {
        sink.success(
            builder
                .clear()
                .setName("onNewPoll")
                .setArgs(
                    hashMapOf(
                        "poll" to poll.toMap()
                    )
                )
                .build()
        )
    }
}
