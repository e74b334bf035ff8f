/*
 * Encodes a Direction as a plain string through the lookup functions on Direction and decodes it
 * back the same way.
 */
package app.support

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MediaDirectionSerializer : KSerializer<Direction> {
    /**
     * Reuses the String descriptor, so formats treat the value as a primitive string.
     */
    override val descriptor: SerialDescriptor = String.serializer().descriptor

    override fun deserialize(input: Decoder): Direction =
        Direction.fromSerialName(input.decodeString())

    override fun serialize(output: Encoder, obj: Direction) =
        output.encodeString(Direction.serialNameOf(obj))
}
