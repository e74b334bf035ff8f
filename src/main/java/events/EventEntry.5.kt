package events

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each serial name is the type discriminator in polymorphic output, so renaming one stops stored
 * entries from decoding.
 */
@Serializable
@SerialName("io.evbenor.callstats.events.EventEntry")
sealed class EventEntry {

    /**
     * With default settings, event is encoded only when it differs from its default.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoPlaybackFailureEntry")
    class VideoPlaybackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        val event: EventType = EventType.VIDEO_PLAY_FAILED
    ) : EventEntry() {
        /**
         * Mirrors event, so a non-default event passed in is reported here.
         */
        override val audioType: EventType
            get() = event
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoTrackFailureEntry")
    class VideoTrackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        val event: EventType = EventType.VIDEO_TRACK_MUTED
    ) : EventEntry() {
        override val audioType: EventType
            get() = event
    }


    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.WebSocketConnectedEntry")
    class WebSocketConnectedEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        val event: EventType = EventType.WEBSOCKET_CONNECTED
    ) : EventEntry() {
        override val audioType: EventType
            get() = event
    }

}
