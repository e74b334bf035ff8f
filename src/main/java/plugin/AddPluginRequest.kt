/*
 * Holds a proto3 request that carries a plugin id string and a staggered flag, and converts it to
 * and from protobuf bytes through the companion ADAPTER. Decode builds an instance from a
 * ProtoReader. The two encode methods and encodedSize skip any field still at its default, and
 * redact drops unknown fields. Instances are immutable and are built only through the constructor,
 * since newBuilder throws.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class AddPluginRequest(
  val plugin_id: String = "",
  val staggered: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AddPluginRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AddPluginRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (staggered != other.staggered) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class field, and zero means it has not been computed yet, so
    // a result that happens to be zero is simply recomputed on the next call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + staggered.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """staggered=$staggered"""
    return result.joinToString(prefix = "AddPluginRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<AddPluginRequest> = object :
        ProtoAdapter<AddPluginRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      AddPluginRequest::class,
      "type.googleapis.com/socket.plugin.AddPluginRequest",
      syntax = Syntax.PROTO_3,
      identity = null,
      sourceFile = "socket/plugin.proto"
    ) {
      // Loops until nextTag returns -1 at the end of the message. A repeated tag overwrites the
      // earlier value, and unknown tags are kept and attached as unknownFields.
      override fun decode(reader: ProtoReader): AddPluginRequest {
        var plugin_id: String = ""
        var staggered: Boolean = false
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          when (tag) {
            -1 -> break
            1 -> plugin_id = STRING.decode(reader)
            2 -> staggered = BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return AddPluginRequest(
          plugin_id = plugin_id,
          staggered = staggered,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      override fun encode(writer: ProtoWriter, value: AddPluginRequest) {
        if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.staggered != false) BOOL.encodeWithTag(writer, 2, value.staggered)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields are written in reverse to give
      // the same byte order as the forward encode: field 1, then field 2, then unknown fields.
      override fun encode(writer: ReverseProtoWriter, value: AddPluginRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.staggered != false) BOOL.encodeWithTag(writer, 2, value.staggered)
        if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun encodedSize(value: AddPluginRequest): Int {
        var size = value.unknownFields.size
        // Must mirror the encode conditions. For example, plugin_id "abc" adds 1 key byte, 1
        // length byte and 3 data bytes, 5 in all, and staggered true adds 2, giving 7 with no
        // unknown fields.
        if (value.plugin_id != "") size += STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.staggered != false) size += BOOL.encodedSizeWithTag(2, value.staggered)
        return size
      }

      override fun redact(`value`: AddPluginRequest): AddPluginRequest = AddPluginRequest(
        plugin_id = value.plugin_id,
        staggered = value.staggered,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
