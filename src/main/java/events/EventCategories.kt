/*
 * Assigns each listed event type a major or minor priority in one read-only lookup table.
 */
package events

/**
 * Held as a singleton object, so the table is built once on first access and shared by all
 * callers.
 */
object EventCategories {
    /**
     * Of the 34 listed types, 5 are major: call join begin, transport connected, ping stat,
     * disconnect and reconnect attempt; the other 29 are minor. Indexing the map with a type not
     * listed here returns null, so callers need their own fallback priority. mapOf keeps insertion
     * order when the entries are iterated.
     */
    val levels = mapOf<EventType, EventPriority>(
        EventType.PRECALL_TEST_BEGIN to EventPriority.MINOR_EVENT,
        EventType.PRECALL_TEST_COMPLETE to EventPriority.MINOR_EVENT,
        EventType.CALL_JOIN_BEGIN to EventPriority.MAJOR_EVENT,
        EventType.NET_QUALITY_TEST_BEGIN to EventPriority.MINOR_EVENT,
        EventType.NET_QUALITY_TEST_END to EventPriority.MINOR_EVENT,
        EventType.WEBSOCKET_CONNECTED to EventPriority.MINOR_EVENT,
        EventType.TRANSPORT_CONNECTED to EventPriority.MAJOR_EVENT,
        EventType.AUDIO_ON to EventPriority.MINOR_EVENT,
        EventType.AUDIO_OFF to EventPriority.MINOR_EVENT,
        EventType.VIDEO_ON to EventPriority.MINOR_EVENT,
        EventType.VIDEO_OFF to EventPriority.MINOR_EVENT,
        EventType.PARTICIPANT_ROLE to EventPriority.MINOR_EVENT,
        EventType.PING_STAT to EventPriority.MAJOR_EVENT,
        EventType.DISCONNECT to EventPriority.MAJOR_EVENT,
        EventType.RECONNECT_ATTEMPT to EventPriority.MAJOR_EVENT,
        EventType.SCREENSHARE_START_REQUESTED to EventPriority.MINOR_EVENT,
        EventType.SCREENSHARE_STARTED to EventPriority.MINOR_EVENT,
        EventType.SCREENSHARE_STOPPED to EventPriority.MINOR_EVENT,
        EventType.TAB_CHANGE to EventPriority.MINOR_EVENT,
        EventType.BROWSER_BACKGROUNDED to EventPriority.MINOR_EVENT,
        EventType.BROWSER_FOREGROUNDED to EventPriority.MINOR_EVENT,
        EventType.DOMINANT_SPEAKER to EventPriority.MINOR_EVENT,
        EventType.AUDIO_DEVICES_UPDATES to EventPriority.MINOR_EVENT,
        EventType.VIDEO_DEVICES_UPDATES to EventPriority.MINOR_EVENT,
        EventType.SPEAKER_DEVICES_UPDATES to EventPriority.MINOR_EVENT,
        EventType.SELECTED_MICROPHONE_UPDATE to EventPriority.MINOR_EVENT,
        EventType.SELECTED_CAMERA_UPDATE to EventPriority.MINOR_EVENT,
        EventType.SELECTED_SPEAKER_UPDATE to EventPriority.MINOR_EVENT,
        EventType.MEDIA_PERMISSION to EventPriority.MINOR_EVENT,
        EventType.LEGACY_SWITCH to EventPriority.MINOR_EVENT,
        EventType.AUDIO_PLAY_FAILED to EventPriority.MINOR_EVENT,
        EventType.VIDEO_PLAY_FAILED to EventPriority.MINOR_EVENT,
        EventType.AUDIO_TRACK_MUTED to EventPriority.MINOR_EVENT,
        EventType.VIDEO_TRACK_MUTED to EventPriority.MINOR_EVENT,
    )
}
