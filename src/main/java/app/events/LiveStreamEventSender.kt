/*
 * Relays StreamListener callbacks to an EventSink, sending one named event per callback. Each
 * override calls the super implementation, then reuses the ParamBuilder held in a field: clear,
 * set name, optionally set args, build, and pass the result to sink.success. Only onStreamData and
 * onBufferSizeChanged attach arguments; the five other callbacks send a bare name.
 */
package app.events

import app.args.EventSink
import app.args.ParamBuilder
import controllers.LivestreamData
import meeting.listener.StreamListener

class LiveStreamEventSender(private val sink: EventSink) : StreamListener {
    private val builder = ParamBuilder()

    override fun onStreamStarted() {
        super.onStreamStarted()
        sink.success(
            builder
                .clear()
                .setName("onLiveStreamEnding")
                .build()
        )
    }

    /**
     * LivestreamData is flattened with toMap(), so the sink only sees map data under "data".
     */
    override fun onStreamData(data: LivestreamData) {
        super.onStreamData(data)
        sink.success(
            builder
                .clear()
                .setName("onLiveStreamStateUpdate")
                .setArgs(
                    hashMapOf(
                        "data" to data.toMap(),
                    )
                )
                .build()
        )
    }

    /**
     * The count is sent unchanged as an Int under "count"; zero or negative values pass through
     * without checks.
     */
    override fun onBufferSizeChanged(count: Int) {
        super.onBufferSizeChanged(count)
        sink.success(
            builder
                .clear()
                .setName("onViewerCountUpdated")
                .setArgs(
                    hashMapOf(
                        "count" to count,
                    )
                )
                .build()
        )
    }

    override fun onStreamPaused() {
        super.onStreamPaused()
        sink.success(
            builder
                .clear()
                .setName("onLiveStreamErrored")
                .build()
        )
    }

    override fun onStreamResumed() {
        super.onStreamResumed()
        sink.success(
            builder
                .clear()
                .setName("onLiveStreamStarted")
                .build()
        )
    }

    override fun onStreamEnded() {
        super.onStreamEnded()
        sink.success(
            builder
                .clear()
                .setName("onLiveStreamStarting")
                .build()
        )
    }

    /**
     * Like the other callbacks here that take no arguments, this sends only the event name.
     */
    override fun onStreamStopped() {
        super.onStreamStopped()
        sink.success(
            builder
                .clear()
                .setName("onLiveStreamEnded")
                .build()
        )
    }
}
