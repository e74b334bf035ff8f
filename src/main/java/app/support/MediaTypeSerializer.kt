/*
 * Writes MediaType as a plain string such as "audio" instead of the constant name, and reads it
 * back through MediaType's tables.
 */
package app.support

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MediaTypeSerializer : KSerializer<MediaType> {
    /**
     * Borrowing the String descriptor makes formats treat the value as a primitive string.
     */
    override val descriptor: SerialDescriptor = String.serializer().descriptor

    /**
     * Unknown strings throw from fromName.
     */
    override fun deserialize(input: Decoder): MediaType = MediaType.fromName(input.decodeString())

    override fun serialize(output: Encoder, obj: MediaType) {
        output.encodeString(MediaType.toName(obj))
    }
}
