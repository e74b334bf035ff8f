@file:OptIn(InternalSerializationApi::class)

package events

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable
sealed class EventEntry {
    abstract val audioType: EventType
    abstract val metaData: EventData
    abstract var timestamp: Instant

    @Suppress("RedundantVisibilityModifier", "RedundantIf")
    @Serializable(with = PreCallTestBeginEntrySerializer::class)
    class PreCallTestBeginEntry : EventEntry {
        /**
         * Declared var so it can be reassigned after construction; it is always written as
         * ISO-8601 at element 0.
         */
        override var timestamp: Instant

        val event: EventData
        /**
         * audioType and metaData are views of eventType and event; only those two fields are
         * stored and serialized.
         */
        override val audioType: EventType
            get() = eventType
        override val metaData: EventData
            get() = event
        val eventType: EventType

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
             * Indexed like the descriptor: only slot 1, the EventData element, has an entry, and
             * write$Self reads it with !!.
             */
            private val serializers: Array<KSerializer<EventData>?> = arrayOf(null, EventData.serializer(), null)

            fun serializer(): KSerializer<EventEntry.PreCallTestBeginEntry> = PreCallTestBeginEntrySerializer

            @JvmStatic
            fun `write$Self`(self: PreCallTestBeginEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                // writeBase gets the same encoder and descriptor and runs before this entry's own
                // elements.
                writeBase(self, output, serialDesc)
                output.encodeSerializableElement(serialDesc, 0, InstantIso8601Serializer, self.timestamp)
                output.encodeSerializableElement(serialDesc, 1, serializers[1]!!, self.event)
                // eventType is left out when it equals its default, unless the format asks for
                // defaults to be written. Deserialize restores the same default when "event" is
                // absent, so the value survives a round trip.
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.eventType != EventType.PRECALL_TEST_BEGIN) {
                    output.encodeSerializableElement(serialDesc, 2, EventTypeSerializer, self.eventType)
                }
            }
        }
    }

    @Suppress("RedundantVisibilityModifier", "RedundantIf")
    @Serializable(with = PreCallTestCompleteEntrySerializer::class)
    class PreCallTestCompleteEntry : EventEntry {
        override var timestamp: Instant
        /**
         * Narrower than EventData, so this entry's descriptor and serializer use the
         * PreCallTestCompleteData serializer for metaData, while the metaData getter widens it
         * back to EventData.
         */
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
            fun serializer(): KSerializer<EventEntry.PreCallTestCompleteEntry> = PreCallTestCompleteEntrySerializer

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
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.eventType != EventType.PRECALL_TEST_COMPLETE) {
                    output.encodeSerializableElement(serialDesc, 2, EventTypeSerializer, self.eventType)
                }
            }
        }
    }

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

            fun serializer(): KSerializer<EventEntry.ReconnectAttemptEntry> = ReconnectAttemptEntrySerializer

            @JvmStatic
            fun `write$Self`(self: ReconnectAttemptEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                writeBase(self, output, serialDesc)
                output.encodeSerializableElement(serialDesc, 0, InstantIso8601Serializer, self.timestamp)
                output.encodeSerializableElement(serialDesc, 1, serializers[1]!!, self.event)
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.eventType != EventType.RECONNECT_ATTEMPT) {
                    output.encodeSerializableElement(serialDesc, 2, EventTypeSerializer, self.eventType)
                }
            }
        }
    }
}

object PreCallTestBeginEntrySerializer : GeneratedSerializer<EventEntry.PreCallTestBeginEntry> {
    /**
     * Wire names differ from property names: element 1 "metaData" carries the event property and
     * element 2 "event" carries eventType. This index order must match childSerializers,
     * write$Self and the when branches in deserialize.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("io.evbenor.callstats.events.EventEntry.PreCallTestBeginEntry") {
            element("timestamp", InstantIso8601Serializer.descriptor, isOptional = false)
            element("metaData", EventData.serializer().descriptor, isOptional = false)
            element("event", EventTypeSerializer.descriptor, isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(InstantIso8601Serializer, EventData.serializer(), EventTypeSerializer)
    }

    override fun deserialize(decoder: Decoder): EventEntry.PreCallTestBeginEntry {
        val c: CompositeDecoder = decoder.beginStructure(descriptor)
        var timestamp: Instant? = null
        var event: EventData? = null
        var eventType: EventType? = null
        // Bit mask of decoded elements: 1 is timestamp, 2 is metaData, 4 is event. For example,
        // input with only timestamp and event gives 5, and 5 and 3 is 1, so the required-field
        // check fails.
        var seen = 0
        if (c.decodeSequentially()) {
            timestamp = c.decodeSerializableElement(descriptor, 0, InstantIso8601Serializer, null)
            event = c.decodeSerializableElement(descriptor, 1, EventData.serializer(), null)
            eventType = c.decodeSerializableElement(descriptor, 2, EventTypeSerializer, null)
            // Sequential decoding reads every element in order, so all three bits are set and the
            // eventType default is never applied on this path.
            seen = 7
        } else {
            var reading = true
            while (reading) {
                when (val index = c.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        // A repeated key passes the earlier value back as previousValue; seen only
                        // records that the element appeared at least once.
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
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the required-field check, so a missing field is reported
        // only after the whole object has been read.
        c.endStructure(descriptor)
        // timestamp and metaData are required, event falls back to its default
        if (seen and 3 != 3) {
            throwMissingFieldException(seen, 3, descriptor)
        }
        return EventEntry.PreCallTestBeginEntry(
            timestamp!!,
            event!!,
            if (seen and 4 == 0) EventType.PRECALL_TEST_BEGIN else eventType!!
        )
    }

    override fun serialize(encoder: Encoder, value: EventEntry.PreCallTestBeginEntry) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        EventEntry.PreCallTestBeginEntry.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
}


/**
 * Same element layout and bit mask as PreCallTestBeginEntrySerializer; only the metaData
 * serializer and the eventType default differ.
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
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        c.endStructure(descriptor)
        // timestamp and metaData are required, event falls back to its default
        if (seen and 3 != 3) {
            throwMissingFieldException(seen, 3, descriptor)
        }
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
 * Same element layout and bit mask as PreCallTestBeginEntrySerializer; only the eventType default
 * differs.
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
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        c.endStructure(descriptor)
        // timestamp and metaData are required, event falls back to its default
        if (seen and 3 != 3) {
            throwMissingFieldException(seen, 3, descriptor)
        }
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
