package meeting.listener

import controllers.LivestreamState

/**
 * All four callbacks are abstract. The received request is typed LivestreamState, and failure
 * arrives through onPollFailed as an Exception.
 */
interface PollListener : MeetingEventListener {

    /**
     * Called when the poll is requested successfully
     * @param pollMessage: The received messages
     */
    fun onRequestReceived(pollMessage: LivestreamState)

    /**
     * Called when the poll is started successfully
     */
    fun onPollStarted()

    /**
     * Called when the poll fails
     * @param exception: The exception
     */
    fun onPollFailed(exception: Exception)

    /**
     * Called when the poll is ended successfully
     */
    fun onPollEnded()
}
