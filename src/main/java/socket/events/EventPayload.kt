package socket.events

/**
 * Base of every decoded room-node payload carried by an InboundMeetingEvent.
 */
abstract class EventPayload
