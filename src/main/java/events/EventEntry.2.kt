package events

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
sealed class EventEntry {

    abstract val metaData: EventData
    abstract val event: EventType
    /**
     * This is a var, so the timestamp can be reassigned after construction. In the data class
     * entries it takes part in equals and hashCode, so changing it while the entry sits in a
     * hash-based collection breaks lookups.
     */
    abstract var timestamp: Instant

    // Event audio on
    @Serializable
    class AudioOnEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        /**
         * This property has a backing field, so kotlinx.serialization treats it as an optional
         * property: it is encoded only when defaults are encoded, and a value present in the input
         * replaces it. Plain classes compare by identity.
         */
        override val event: EventType = EventType.AUDIO_ON
    }

    // Event audio off
    @Serializable
    class AudioOffEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) :
        EventEntry() {
        override val event: EventType = EventType.AUDIO_OFF
    }

    /**
     * metaData is narrowed here, so only AudioTrackFailureData is accepted.
     */
    @Serializable
    data class AudioTrackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData.AudioTrackFailureData
    ) : EventEntry() {
        /**
         * A getter without a backing field is never serialized and always returns this constant.
         */
        override val event: EventType
            get() = EventType.AUDIO_TRACK_FAILED
    }

    // Event audio playback failed
    @Serializable
    class AudioPlaybackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.AUDIO_PLAY_FAILED
    }

    @Serializable
    data class MediaPermissionEntry(
        override var timestamp: Instant,
        override val metaData: EventData.MediaPermissionData
    ) : EventEntry() {
        override val event: EventType
            get() = EventType.MEDIA_PERMISSION_ALLOWED
    }

    // Event call join began
    @Serializable
    data class CallJoinBeginEntry(
        override var timestamp: Instant,
        override val metaData: EventData.CallJoinBeginData
    ) : EventEntry() {
        override val event: EventType
            get() = EventType.CALL_JOIN_BEGIN
    }

    // Event call join ended
    @Serializable
    data class CallJoinEndEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) :
        EventEntry() {
        override val event: EventType
            get() = EventType.CALL_JOIN_END
    }

    // Event received when call got disconnected
    @Serializable
    data class DisconnectEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType
            get() = EventType.CALL_DISCONNECT
    }

    @Serializable
    data class DominantSpeakerEntry(
        override var timestamp: Instant,
        override val metaData: EventData.DominantSpeakerData
    ) : EventEntry() {
        override val event: EventType
            get() = EventType.DOMINANT_SPEAKER
    }

    // Event received during error in call
    @Serializable
    data class ErrorEntry(override var timestamp: Instant, override val metaData: EventData) :
        EventEntry() {
        override val event: EventType
            get() = EventType.DYTE_SDK_ERROR
    }

    //Video Track Events Start

    // Event video on
    @Serializable
    data class VideoOnEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType
            get() = EventType.VIDEO_ON
    }

    // Event video off
    @Serializable
    data class VideoOffEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) :
        EventEntry() {
        override val event: EventType
            get() = EventType.VIDEO_OFF
    }

    @Serializable
    data class VideoTrackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData.VideoTrackFailureData
    ) : EventEntry() {
        override val event: EventType
            get() = EventType.VIDEO_TRACK_FAILED
    }

    // Event video playback failed
    @Serializable
    data class VideoPlaybackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType
            get() = EventType.VIDEO_PLAY_FAILED
    }
    //Video Track Events End

}
