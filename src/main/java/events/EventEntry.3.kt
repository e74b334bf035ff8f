package events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.callstats.events.EventEntry")
sealed class EventEntry {
    /**
     * Declared var, so a timestamp can be replaced after the entry is built.
     */
    abstract var timestamp: Timestamp
    abstract val metaData: EventData
    abstract val event: EventType

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioTrackFailureEntry")
    class AudioTrackFailureEntry(
        override var timestamp: Timestamp,
        override val metaData: EventData,
        override val event: EventType = EventType.AUDIO_TRACK_MUTED
    ) : EventEntry()
    /**
     * metaData is narrowed to CallJoinData, so a join-begin entry cannot be built with any other
     * payload.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.CallJoinBeginEntry")
    class CallJoinBeginEntry(
        override var timestamp: Timestamp,
        override val metaData: EventData.CallJoinData,
        override val event: EventType = EventType.CALL_JOIN_BEGIN
    ) : EventEntry()
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.DisconnectEntry")
    class DisconnectEntry(
        override var timestamp: Timestamp,
        override val metaData: EventData,
        override val event: EventType = EventType.DISCONNECT
    ) : EventEntry()
}
