/*
 * Converts one raw socket message string into an InboundMeetingEvent.
 */
package socket2

import socket.events.InboundMeetingEvent

interface MessageParser {
    fun parse(response: String): InboundMeetingEvent
}
