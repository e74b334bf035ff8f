/*
 * A Wire proto3 message for socket.preset.Patch with no declared fields. Its equality, hash, size
 * and encoding all depend only on the raw unknown bytes.
 */
package socket.preset

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * No field is read or set here yet; whatever the server sends is kept in unknownFields and
 * written back unchanged.
 */
class Patch(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Patch, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so a new Patch can only come from its constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Patch) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * The hash is computed once from the unknown bytes and cached. A hash of zero is computed again
   * on every call.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String = "Patch{}"

  companion object {
    val ADAPTER: ProtoAdapter<Patch> = object : ProtoAdapter<Patch>(
      FieldEncoding.LENGTH_DELIMITED, 
      Patch::class, 
      "type.googleapis.com/socket.preset.Patch", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      // The size is just the byte count of the kept payload, because no declared field adds to it.
      override fun encodedSize(`value`: Patch): Int = value.unknownFields.size

      // The bytes are written exactly as decode collected them.
      override fun encode(writer: ProtoWriter, `value`: Patch) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: Patch) {
        writer.writeBytes(value.unknownFields)
      }

      // Every tag falls through to readUnknownField, because Patch declares no tags of its own.
      override fun decode(reader: ProtoReader): Patch =
          Patch(reader.forEachTag { tag -> reader.readUnknownField(tag) })

      // Redaction removes all content, since everything Patch holds is unknown bytes.
      override fun redact(`value`: Patch): Patch = Patch(ByteString.EMPTY)
    }
  }
}
