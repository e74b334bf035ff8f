/*
 * Models recorded call events as a sealed hierarchy. Each entry pairs a timestamp, an EventData
 * payload and an EventType, and entries are serialized polymorphically with each subclass's serial
 * name as its discriminator. Most subclasses use the plugin-generated serializer and keep the type
 * either as a constant body property or as a defaulted constructor parameter. Three entries are
 * serialized by hand. For each, a companion write$Self writes its elements, and a matching
 * serializer object supplies the descriptor, reads fields in any order while recording which
 * arrived in a bitmask, and substitutes the default type when it is absent.
 */
@file:OptIn(InternalSerializationApi::class)

package events

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Each subtype also needs a branch in EventHandler.dispatchEntry.
 *
 * Each serial name is the type discriminator in polymorphic output, so renaming one stops stored
 * entries from decoding.
 */
@Serializable
@SerialName("io.evbenor.callstats.events.EventEntry")
sealed class EventEntry {
    /**
     * The event kind of the entry. EventHandler logs it and looks up its priority in
     * EventCategories.levels, so it decides whether recording the entry flushes the buffer.
     */
    abstract val audioType: EventType
    /**
     * Payload handed to the observer callback; several subclasses narrow it to a specific
     * EventData subtype.
     */
    abstract val metaData: EventData
    /**
     * Mutable because EventHandler.callEvent overwrites it with the arrival time, so any value
     * passed at construction is replaced once the entry is recorded.
     */
    abstract var timestamp: Instant

    // Event audio on
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioOnEntry")
    class AudioOnEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        /**
         * A body property with a backing field, so the plugin serializes it as an optional element
         * under the key "event". It is not a constructor parameter, so callers cannot choose
         * another type.
         */
        @SerialName("event") override val audioType: EventType = EventType.AUDIO_ON
    }

    // Event audio off
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioOffEntry")
    class AudioOffEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) :
        EventEntry() {
        /**
         * Same pattern as AudioOnEntry: a fixed AUDIO_OFF kind serialized as the optional "event"
         * element.
         */
        @SerialName("event") override val audioType: EventType = EventType.AUDIO_OFF
    }

    /**
     * The kind is a defaulted constructor parameter, so a caller may pass another EventType. It
     * defaults to AUDIO_TRACK_MUTED and is serialized under "event".
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioTrackFailureEntry")
    class AudioTrackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.AUDIO_TRACK_MUTED
    ) : EventEntry()

    // Event audio playback failed
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioPlaybackFailureEntry")
    class AudioPlaybackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        /**
         * Fixed AUDIO_PLAY_FAILED kind, serialized as the optional "event" element and not
         * settable by callers.
         */
        @SerialName("event") override val audioType: EventType = EventType.AUDIO_PLAY_FAILED
    }

    /**
     * A data class, so equals, hashCode and toString cover only the constructor properties
     * timestamp and metaData. metaData is narrowed to MediaPermissionData, and that narrowed type
     * is what the observer receives.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.MediaPermissionEntry")
    data class MediaPermissionEntry(
        override var timestamp: Instant,
        override val metaData: EventData.MediaPermissionData
    ) : EventEntry() {
        @SerialName("event") override val audioType: EventType = EventType.MEDIA_PERMISSION
    }

    /**
     * metaData is narrowed to CallJoinBeginData, so a join-begin entry cannot be built with any other
     * payload.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.CallJoinBeginEntry")
    class CallJoinBeginEntry(
        override var timestamp: Instant,
        override val metaData: EventData.CallJoinBeginData,
        @SerialName("event") override val audioType: EventType = EventType.CALL_JOIN_BEGIN
    ) : EventEntry()

    /**
     * Accepts any EventData payload; the kind defaults to DISCONNECT but can be replaced through
     * the constructor.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.DisconnectEntry")
    class DisconnectEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.DISCONNECT
    ) : EventEntry()

    /**
     * Data class whose payload must be DominantSpeakerData; two instances with equal timestamp and
     * payload compare equal whatever their identity.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.DominantSpeakerEntry")
    data class DominantSpeakerEntry(
        override var timestamp: Instant,
        override val metaData: EventData.DominantSpeakerData
    ) : EventEntry() {
        @SerialName("event") override val audioType: EventType = EventType.DOMINANT_SPEAKER
    }

    //Video Track Events Start

    // Event video on
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoOnEntry")
    data class VideoOnEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        /**
         * Fixed VIDEO_ON kind; as a data class, equality ignores it and compares only timestamp
         * and metaData.
         */
        @SerialName("event") override val audioType: EventType = EventType.VIDEO_ON
    }

    // Event video off
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoOffEntry")
    data class VideoOffEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) :
        EventEntry() {
        /**
         * Fixed VIDEO_OFF kind, which equality also ignores because it is not a constructor
         * property.
         */
        @SerialName("event") override val audioType: EventType = EventType.VIDEO_OFF
    }

    /**
     * Stores the kind in a plain constructor property named event, which the plugin serializes
     * under that name; audioType only forwards to it.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoPlaybackFailureEntry")
    class VideoPlaybackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        val event: EventType = EventType.VIDEO_PLAY_FAILED
    ) : EventEntry() {
        /**
         * A getter without a backing field, so it is not serialized and always returns the value
         * of event.
         */
        override val audioType: EventType
            get() = event
    }

    /**
     * Same layout as VideoPlaybackFailureEntry, with VIDEO_TRACK_MUTED as the default kind.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoTrackFailureEntry")
    class VideoTrackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        val event: EventType = EventType.VIDEO_TRACK_MUTED
    ) : EventEntry() {
        /**
         * Forwards to event and carries no state of its own, so it adds nothing to the serialized
         * form.
         */
        override val audioType: EventType
            get() = event
    }
    //Video Track Events End

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.WebSocketConnectedEntry")
    class WebSocketConnectedEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        val event: EventType = EventType.WEBSOCKET_CONNECTED
    ) : EventEntry() {
        /**
         * The kind lives in event and defaults to WEBSOCKET_CONNECTED; this getter exposes it
         * under the name the rest of the code reads.
         */
        override val audioType: EventType
            get() = event
    }

    @Suppress("RedundantVisibilityModifier", "RedundantIf")
    @Serializable(with = PreCallTestBeginEntrySerializer::class)
    class PreCallTestBeginEntry : EventEntry {
        /**
         * Overridden as a var without an initializer; the constructor assigns it, and EventHandler
         * may reassign it later.
         */
        override var timestamp: Instant

        /**
         * The payload, written under the key "metaData" by the serializer even though the property
         * is named event.
         */
        val event: EventData
        override val audioType: EventType
            get() = eventType
        override val metaData: EventData
            get() = event
        /**
         * The kind, written under the key "event", and only when it differs from
         * PRECALL_TEST_BEGIN or the encoder asks for defaults.
         */
        val eventType: EventType

        /**
         * The only constructor. The deserializer calls it after resolving a missing kind to the
         * default itself, so the default here matters only to direct callers.
         */
        constructor(
            timestamp: Instant,
            event: EventData,
            eventType: EventType = EventType.PRECALL_TEST_BEGIN
        ) {
            this.timestamp = timestamp
            this.event = event
            this.eventType = eventType
        }

        companion object {
            /**
             * Indexed by element position. Only slot 1, the payload, holds a serializer, and
             * write$Self reads it with !!, while timestamp and kind use serializers named
             * directly.
             */
            private val serializers: Array<KSerializer<EventData>?> = arrayOf(null, EventData.serializer(), null)

            /**
             * Writes elements 0 to 2 in descriptor order into a structure that is already open;
             * the caller owns beginStructure and endStructure.
             */
            @JvmStatic
            fun `write$Self`(self: PreCallTestBeginEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                writeBase(self, output, serialDesc)
                // The timestamp goes out as an ISO-8601 string through InstantIso8601Serializer,
                // and the deserializer reads it back the same way.
                output.encodeSerializableElement(serialDesc, 0, InstantIso8601Serializer, self.timestamp)
                output.encodeSerializableElement(serialDesc, 1, serializers[1]!!, self.event)
                // With a format that omits defaults, an entry built with the default kind writes
                // only timestamp and metaData, while one given any other kind also writes "event".
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.eventType != EventType.PRECALL_TEST_BEGIN) {
                    output.encodeSerializableElement(serialDesc, 2, EventTypeSerializer, self.eventType)
                }
            }
        }
    }

    /**
     * Hand-serialized like PreCallTestBeginEntry, but the payload is typed
     * PreCallTestCompleteData. Both construction and decoding therefore accept only that subtype,
     * while metaData still exposes it as plain EventData.
     */
    @Suppress("RedundantVisibilityModifier", "RedundantIf")
    @Serializable(with = PreCallTestCompleteEntrySerializer::class)
    class PreCallTestCompleteEntry : EventEntry {
        override var timestamp: Instant
        val event: EventData.PreCallTestCompleteData
        override val audioType: EventType
            get() = eventType
        override val metaData: EventData
            get() = event
        val eventType: EventType

        constructor(
            timestamp: Instant,
            event: EventData.PreCallTestCompleteData,
            eventType: EventType = EventType.PRECALL_TEST_COMPLETE
        ) {
            this.timestamp = timestamp
            this.event = event
            this.eventType = eventType
        }

        companion object {
            /**
             * No serializers array here: the payload type is fixed, so its serializer is named
             * directly.
             */
            @JvmStatic
            fun `write$Self`(self: EventEntry.PreCallTestCompleteEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                writeBase(self, output, serialDesc)
                output.encodeSerializableElement(serialDesc, 0, InstantIso8601Serializer, self.timestamp)
                output.encodeSerializableElement(
                    serialDesc,
                    1,
                    EventData.PreCallTestCompleteData.serializer(),
                    self.event
                )
                // The default kind for this entry is PRECALL_TEST_COMPLETE, so only other kinds
                // are written when the format drops defaults.
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.eventType != EventType.PRECALL_TEST_COMPLETE) {
                    output.encodeSerializableElement(serialDesc, 2, EventTypeSerializer, self.eventType)
                }
            }
        }
    }

    /**
     * Third hand-serialized entry, the same in shape as PreCallTestBeginEntry apart from its
     * RECONNECT_ATTEMPT default kind and its own serializer object.
     */
    @Suppress("RedundantVisibilityModifier", "RedundantIf")
    @Serializable(with = ReconnectAttemptEntrySerializer::class)
    class ReconnectAttemptEntry : EventEntry {
        override var timestamp: Instant

        val event: EventData
        override val audioType: EventType
            get() = eventType
        override val metaData: EventData
            get() = event
        val eventType: EventType

        constructor(
            timestamp: Instant,
            event: EventData,
            eventType: EventType = EventType.RECONNECT_ATTEMPT
        ) {
            this.timestamp = timestamp
            this.event = event
            this.eventType = eventType
        }

        companion object {
            private val serializers: Array<KSerializer<EventData>?> = arrayOf(null, EventData.serializer(), null)

            @JvmStatic
            fun `write$Self`(self: ReconnectAttemptEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                writeBase(self, output, serialDesc)
                output.encodeSerializableElement(serialDesc, 0, InstantIso8601Serializer, self.timestamp)
                output.encodeSerializableElement(serialDesc, 1, serializers[1]!!, self.event)
                // Under a defaults-omitting format, an entry carrying RECONNECT_ATTEMPT is written
                // with just two elements.
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.eventType != EventType.RECONNECT_ATTEMPT) {
                    output.encodeSerializableElement(serialDesc, 2, EventTypeSerializer, self.eventType)
                }
            }
        }
    }

    /**
     * This entry and all those after it share one generated layout: any EventData payload, and a
     * kind that defaults per class, can be replaced, and is serialized as "event".
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.LegacySwitchEntry")
    class LegacySwitchEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.LEGACY_SWITCH
    ) : EventEntry()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.NetworkQualityTestBeginEntry")
    class NetworkQualityTestBeginEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.NET_QUALITY_TEST_BEGIN
    ) : EventEntry()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.NetworkQualityTestEndEntry")
    class NetworkQualityTestEndEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.NET_QUALITY_TEST_END
    ) : EventEntry()

    /**
     * Whatever kind is passed here is the one EventHandler ranks, so replacing the default changes
     * whether recording this entry flushes the buffer.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ParticipantRoleToggleEntry")
    class ParticipantRoleToggleEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.PARTICIPANT_ROLE
    ) : EventEntry()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.PingStatsEntry")
    class PingStatsEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.PING_STAT
    ) : EventEntry()

    /**
     * Requested, started and stopped are three classes with their own default kinds. EventHandler
     * picks the observer callback by class, so passing another kind changes logging and priority
     * but not the callback.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ScreenShareRequestedEntry")
    class ScreenShareRequestedEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.SCREENSHARE_START_REQUESTED
    ) : EventEntry()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ScreenShareStartedEntry")
    class ScreenShareStartedEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.SCREENSHARE_STARTED
    ) : EventEntry()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ScreenShareStoppedEntry")
    class ScreenShareStoppedEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.SCREENSHARE_STOPPED
    ) : EventEntry()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.TransportConnectedEntry")
    class TransportConnectedEntry(
        override var timestamp: Instant,
        override val metaData: EventData,
        @SerialName("event") override val audioType: EventType = EventType.TRANSPORT_CONNECTED
    ) : EventEntry()
}

// The sealed base stores no serializable fields, so nothing is written before an entry's own elements.
private fun writeBase(self: EventEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {}

/**
 * Hand-written serializer for PreCallTestBeginEntry. It implements GeneratedSerializer so it can
 * report its child serializers. serialize hands element writing to the class's write$Self, and
 * deserialize rebuilds the entry through its constructor.
 */
object PreCallTestBeginEntrySerializer : GeneratedSerializer<EventEntry.PreCallTestBeginEntry> {
    /**
     * Element order fixes the indices shared with write$Self and deserialize: 0 is timestamp, 1 is
     * metaData (the event property) and 2 is event (the eventType property). The serial name
     * doubles as this entry's polymorphic discriminator.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("io.evbenor.callstats.events.EventEntry.PreCallTestBeginEntry") {
            element("timestamp", InstantIso8601Serializer.descriptor, isOptional = false)
            element("metaData", EventData.serializer().descriptor, isOptional = false)
            // Optional, so input without "event" still decodes and receives the default kind.
            element("event", EventTypeSerializer.descriptor, isOptional = true)
        }

    /**
     * Must list serializers in the same index order as the descriptor elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(InstantIso8601Serializer, EventData.serializer(), EventTypeSerializer)
    }

    /**
     * Reads into nullable locals and sets a bit in seen as each element arrives: 1 for timestamp,
     * 2 for metaData and 4 for event. If a required element is absent, a MissingFieldException
     * naming it is thrown.
     */
    override fun deserialize(decoder: Decoder): EventEntry.PreCallTestBeginEntry {
        val c: CompositeDecoder = decoder.beginStructure(descriptor)
        var timestamp: Instant? = null
        var event: EventData? = null
        var eventType: EventType? = null
        var seen = 0
        // Formats that promise every element in descriptor order take this branch: they read all
        // three directly and mark all bits present, 1 + 2 + 4 = 7.
        if (c.decodeSequentially()) {
            timestamp = c.decodeSerializableElement(descriptor, 0, InstantIso8601Serializer, null)
            event = c.decodeSerializableElement(descriptor, 1, EventData.serializer(), null)
            eventType = c.decodeSerializableElement(descriptor, 2, EventTypeSerializer, null)
            seen = 7
        } else {
            var reading = true
            while (reading) {
                // Otherwise keys may come in any order and the loop runs until DECODE_DONE. Any
                // index other than 0, 1 or 2 throws SerializationException.
                when (val index = c.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        timestamp = c.decodeSerializableElement(descriptor, 0, InstantIso8601Serializer, timestamp)
                        seen = seen or 1
                    }
                    1 -> {
                        event = c.decodeSerializableElement(descriptor, 1, EventData.serializer(), event)
                        seen = seen or 2
                    }
                    2 -> {
                        eventType = c.decodeSerializableElement(descriptor, 2, EventTypeSerializer, eventType)
                        seen = seen or 4
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        // The structure is closed before the required-field check runs.
        c.endStructure(descriptor)
        // timestamp and metaData are required, event falls back to its default
        if (seen and 3 != 3) {
            // Example: with only timestamp and event present, seen is 5; 5 and 3 gives 1, not 3,
            // so this throws and reports metaData as missing.
            throwMissingFieldException(seen, 3, descriptor)
        }
        // Both required values are non-null after the check. The kind falls back to the default
        // when bit 4 is clear, so seen 3 yields PRECALL_TEST_BEGIN.
        return EventEntry.PreCallTestBeginEntry(
            timestamp!!,
            event!!,
            if (seen and 4 == 0) EventType.PRECALL_TEST_BEGIN else eventType!!
        )
    }

    /**
     * Opens the structure, lets write$Self emit the elements and closes it; write$Self itself
     * never begins or ends a structure.
     */
    override fun serialize(encoder: Encoder, value: EventEntry.PreCallTestBeginEntry) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        EventEntry.PreCallTestBeginEntry.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
}


/**
 * Same decoding scheme as PreCallTestBeginEntrySerializer, except that element 1 is read and
 * written as PreCallTestCompleteData rather than plain EventData.
 */
object PreCallTestCompleteEntrySerializer : GeneratedSerializer<EventEntry.PreCallTestCompleteEntry> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("io.evbenor.callstats.events.EventEntry.PreCallTestCompleteEntry") {
            element("timestamp", InstantIso8601Serializer.descriptor, isOptional = false)
            element("metaData", EventData.PreCallTestCompleteData.serializer().descriptor, isOptional = false)
            element("event", EventTypeSerializer.descriptor, isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(InstantIso8601Serializer, EventData.PreCallTestCompleteData.serializer(), EventTypeSerializer)
    }

    override fun deserialize(decoder: Decoder): EventEntry.PreCallTestCompleteEntry {
        val c: CompositeDecoder = decoder.beginStructure(descriptor)
        var timestamp: Instant? = null
        var event: EventData.PreCallTestCompleteData? = null
        var eventType: EventType? = null
        var seen = 0
        // The sequential branch again reads all three elements in order and treats every bit as
        // seen.
        if (c.decodeSequentially()) {
            timestamp = c.decodeSerializableElement(descriptor, 0, InstantIso8601Serializer, null)
            event = c.decodeSerializableElement(descriptor, 1, EventData.PreCallTestCompleteData.serializer(), null)
            eventType = c.decodeSerializableElement(descriptor, 2, EventTypeSerializer, null)
            seen = 7
        } else {
            var reading = true
            while (reading) {
                when (val index = c.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        timestamp = c.decodeSerializableElement(descriptor, 0, InstantIso8601Serializer, timestamp)
                        seen = seen or 1
                    }
                    1 -> {
                        event = c.decodeSerializableElement(descriptor, 1, EventData.PreCallTestCompleteData.serializer(), event)
                        seen = seen or 2
                    }
                    2 -> {
                        eventType = c.decodeSerializableElement(descriptor, 2, EventTypeSerializer, eventType)
                        seen = seen or 4
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        c.endStructure(descriptor)
        // timestamp and metaData are required, event falls back to its default
        if (seen and 3 != 3) {
            // Same mask check as the begin serializer: seen must contain both bit 1 and bit 2.
            throwMissingFieldException(seen, 3, descriptor)
        }
        // A missing "event" key falls back to PRECALL_TEST_COMPLETE.
        return EventEntry.PreCallTestCompleteEntry(
            timestamp!!,
            event!!,
            if (seen and 4 == 0) EventType.PRECALL_TEST_COMPLETE else eventType!!
        )
    }

    override fun serialize(encoder: Encoder, value: EventEntry.PreCallTestCompleteEntry) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        EventEntry.PreCallTestCompleteEntry.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
}


/**
 * Mirror of PreCallTestBeginEntrySerializer for reconnect attempts, with RECONNECT_ATTEMPT as the
 * fallback kind.
 */
object ReconnectAttemptEntrySerializer : GeneratedSerializer<EventEntry.ReconnectAttemptEntry> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("io.evbenor.callstats.events.EventEntry.ReconnectAttemptEntry") {
            element("timestamp", InstantIso8601Serializer.descriptor, isOptional = false)
            element("metaData", EventData.serializer().descriptor, isOptional = false)
            element("event", EventTypeSerializer.descriptor, isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(InstantIso8601Serializer, EventData.serializer(), EventTypeSerializer)
    }

    override fun deserialize(decoder: Decoder): EventEntry.ReconnectAttemptEntry {
        val c: CompositeDecoder = decoder.beginStructure(descriptor)
        var timestamp: Instant? = null
        var event: EventData? = null
        var eventType: EventType? = null
        var seen = 0
        if (c.decodeSequentially()) {
            timestamp = c.decodeSerializableElement(descriptor, 0, InstantIso8601Serializer, null)
            event = c.decodeSerializableElement(descriptor, 1, EventData.serializer(), null)
            eventType = c.decodeSerializableElement(descriptor, 2, EventTypeSerializer, null)
            seen = 7
        } else {
            var reading = true
            while (reading) {
                when (val index = c.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        timestamp = c.decodeSerializableElement(descriptor, 0, InstantIso8601Serializer, timestamp)
                        seen = seen or 1
                    }
                    1 -> {
                        event = c.decodeSerializableElement(descriptor, 1, EventData.serializer(), event)
                        seen = seen or 2
                    }
                    2 -> {
                        eventType = c.decodeSerializableElement(descriptor, 2, EventTypeSerializer, eventType)
                        seen = seen or 4
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        c.endStructure(descriptor)
        // timestamp and metaData are required, event falls back to its default
        if (seen and 3 != 3) {
            throwMissingFieldException(seen, 3, descriptor)
        }
        // Example: input holding only timestamp and metaData gives seen 3 and builds an entry of
        // kind RECONNECT_ATTEMPT.
        return EventEntry.ReconnectAttemptEntry(
            timestamp!!,
            event!!,
            if (seen and 4 == 0) EventType.RECONNECT_ATTEMPT else eventType!!
        )
    }

    override fun serialize(encoder: Encoder, value: EventEntry.ReconnectAttemptEntry) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        EventEntry.ReconnectAttemptEntry.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
}
