/*
 * Holds two optional permission flags, one for closing and one for starting, as an immutable
 * proto3 message that the companion ADAPTER reads and writes through the Wire runtime. Decoding
 * collects the flags and any unrecognised fields from a ProtoReader. Both encode paths and
 * encodedSize produce or measure the same bytes. A null flag counts as absent: it is skipped on
 * the wire, left out of toString and hashed as zero.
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

public class PluginsPermissionsUpdate(
  public val canClose: Boolean? = null,
  public val canStart: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginsPermissionsUpdate, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws because the message has no builder; hiding it from Kotlin callers leaves the
   * constructor as the way to make altered copies.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginsPermissionsUpdate) return false
    // Unknown fields count toward equality, so equal flags with different unrecognised bytes still
    // compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (canClose != other.canClose) return false
    if (canStart != other.canStart) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class field, and zero there means it has not been computed
    // yet.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (canClose?.hashCode() ?: 0)
      result = result * 37 + (canStart?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (canClose != null) result += """can_close=$canClose"""
    if (canStart != null) result += """can_start=$canStart"""
    return result.joinToString(prefix = "PluginsPermissionsUpdate{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PluginsPermissionsUpdate> = object :
        ProtoAdapter<PluginsPermissionsUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginsPermissionsUpdate::class, 
      "type.googleapis.com/socket.preset.PluginsPermissionsUpdate", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun decode(reader: ProtoReader): PluginsPermissionsUpdate {
        var canClose: Boolean? = null
        var canStart: Boolean? = null
        val unknownFields = reader.beginMessage()
        while (true) {
          // Tag -1 ends the message, and any tag other than 1 or 2 is kept as an unknown field. If
          // a tag appears twice, the later value overwrites the earlier one.
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> canClose = ProtoAdapter.BOOL.decode(reader)
            2 -> canStart = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginsPermissionsUpdate(
          canClose = canClose,
          canStart = canStart,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      override fun encode(writer: ProtoWriter, value: PluginsPermissionsUpdate) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canClose)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canStart)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the back, so writing unknown bytes first and the
      // tags in descending order gives the same byte layout as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: PluginsPermissionsUpdate) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canStart)
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canClose)
      }

      // A null flag adds nothing. For example, canClose = true with canStart = null costs one key
      // byte plus one value byte, so the size is 2 plus the unknown field length.
      override fun encodedSize(value: PluginsPermissionsUpdate): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canClose)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.canStart)
        return size
      }

      override fun redact(`value`: PluginsPermissionsUpdate): PluginsPermissionsUpdate =
          PluginsPermissionsUpdate(value.canClose, value.canStart, ByteString.EMPTY)
    }
  }
}
