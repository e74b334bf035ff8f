/*
 * Pairs a WebSocket event type with the payload that comes with it.
 */
package socket.events

import app.signal.events.WebSocketEvent

data class InboundMeetingEvent(
    val eventType: WebSocketEvent,
    val payload: EventPayload
)
