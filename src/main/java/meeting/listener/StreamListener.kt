package meeting.listener

import controllers.LivestreamData

/**
 * All seven callbacks default to no-ops, so
 * implementers override only the stream events they need.
 */
interface StreamListener : MeetingEventListener {
    /***
     * Called whenever a new stream starts.
     */
    fun onStreamStarted() {}

    /***
     * Called whenever there is more data to display.
     * @param data The received stream data
     */
    fun onStreamData(data: LivestreamData) {}

    /***
     * Called whenever there is a new buffer size.
     * @param size
     */
    fun onBufferSizeChanged(size: Int) {}

    /***
     * Called when the stream is paused.
     */
    fun onStreamPaused() {}

    /***
     * Called when the stream is resumed.
     */
    fun onStreamResumed() {}

    /***
     * Called when the stream is ended.
     */
    fun onStreamEnded() {}

    /***
     * Called when the stream is stopped.
     */
    fun onStreamStopped() {}
}
