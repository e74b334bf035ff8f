/*
 * Implements PollListener and forwards its four callbacks to an EventSink as named events, using
 * one reused ParamBuilder that is cleared before each build. onRequestReceived turns a
 * LivestreamState into a state map and sends only its "state" entry, and onPollFailed sends the
 * exception's toString(). The other two callbacks send names only.
 */
package app.events

import app.args.EventSink
import app.args.ParamBuilder
import controllers.LivestreamState
import meeting.listener.PollListener

class RecordingEventSender(private val sink: EventSink) : PollListener {

    private val builder = ParamBuilder()

    override fun onRequestReceived(state: LivestreamState) {
        // The cast to String? yields null if "state" is absent or null, but throws
        // ClassCastException if the entry holds a value that is not a String.
        val reqMap = state.toStateMap()
        sink.success(
            builder
                .clear()
                .setName("onMeetingRecordingStateUpdated")
                .setArgs(
                    hashMapOf(
                        "recordingState" to reqMap["state"] as String?,
                    )
                )
                .build()
        )
    }

    override fun onPollStarted() {
        sink.success(
            builder
                .clear()
                .setName("onMeetingRecordingEnded")
                .build()
        )
    }

    override fun onPollFailed(e: Exception) {
        sink.success(
            builder
                .clear()
                .setName("onMeetingRecordingStopError")
                .setArgs(
                    hashMapOf(
                        "error" to e.toString()
                    )
                )
                .build()
        )
    }

    override fun onPollEnded() {
        sink.success(
            builder
                .clear()
                .setName("onMeetingRecordingStarted")
                .build()
        )
    }
}
