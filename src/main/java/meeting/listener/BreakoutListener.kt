package meeting.listener

import dyte.core.feat.DytePollMessage as PollMessage

/**
 * Both callbacks are abstract. Rooms arrive as PollMessage values, either as a whole list or one
 * at a time.
 */
interface BreakoutListener : MeetingEventListener {
    /**
     * Called when the breakout is listed successfully.
     * @param messages: The active breakout rooms.
     */
    fun onBreakoutRoomsListed(messages: List<PollMessage>)

    /**
     * Called when the breakout room is updated successfully.
     * @param message: The updated message.
     */
    fun onBreakoutRoomUpdated(message: PollMessage)
}
