package meeting.listener

/**
 * Marker for every listener interface that an EventEmitter fans events out to.
 */
interface MeetingEventListener
