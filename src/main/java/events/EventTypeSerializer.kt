/*
 * Writes an EventType as its lowercase enum name and reads it back by uppercasing before valueOf,
 * so "ping_stat" decodes to PING_STAT.
 */
package events

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object EventTypeSerializer : KSerializer<EventType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("event", PrimitiveKind.STRING)

    /**
     * A string matching no constant makes valueOf throw IllegalArgumentException.
     */
    override fun deserialize(decoder: Decoder): EventType =
        EventType.valueOf(decoder.decodeString().uppercase())

    override fun serialize(encoder: Encoder, value: EventType) {
        encoder.encodeString(value.name.lowercase())
    }
}
