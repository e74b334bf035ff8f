/*
 * Suspending callback for parsed inbound events of one subscribed WebSocketEvent.
 */
package socket2

import socket.events.InboundMeetingEvent

interface MessageEventListener {
    suspend fun onMessageEvent(event: InboundMeetingEvent)
}
