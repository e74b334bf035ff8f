/*
 * Holds a proto3 request carrying only a plugin id, and converts it to and from protobuf bytes
 * through the companion ADAPTER. Decode reads tag 1 and keeps any other tags as unknownFields,
 * encode and encodedSize skip an empty id, and redact returns a copy without unknown fields.
 * Construction is by constructor only, since newBuilder throws.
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

class DisablePluginForRoomRequest(
  val plugin_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisablePluginForRoomRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DisablePluginForRoomRequest) return false
    // Unknown fields take part in equality, so two requests with the same id but different
    // unrecognised bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Cached in the base class. A computed value of zero is not remembered and is recomputed on
      // each call.
      result = result * 37 + plugin_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    return result.joinToString(prefix = "DisablePluginForRoomRequest{", separator = ", ", postfix =
        "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<DisablePluginForRoomRequest> = object :
        ProtoAdapter<DisablePluginForRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      DisablePluginForRoomRequest::class,
      "type.googleapis.com/socket.plugin.DisablePluginForRoomRequest",
      syntax = Syntax.PROTO_3,
      identity = null,
      sourceFile = "socket/plugin.proto"
    ) {
      override fun decode(reader: ProtoReader): DisablePluginForRoomRequest {
        var plugin_id: String = ""
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          when (tag) {
            -1 -> break
            1 -> plugin_id = STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return DisablePluginForRoomRequest(
          plugin_id = plugin_id,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      override fun encode(writer: ProtoWriter, value: DisablePluginForRoomRequest) {
        // An empty plugin_id is not written, so encoding a default instance produces only its
        // unknown field bytes, or nothing if it has none.
        if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: DisablePluginForRoomRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun encodedSize(value: DisablePluginForRoomRequest): Int {
        var size = value.unknownFields.size
        // Must match encode. For example, the id "room" costs 1 key byte, 1 length byte and 4 data
        // bytes, so the size is 6.
        if (value.plugin_id != "") size += STRING.encodedSizeWithTag(1, value.plugin_id)
        return size
      }

      override fun redact(`value`: DisablePluginForRoomRequest): DisablePluginForRoomRequest = DisablePluginForRoomRequest(
        plugin_id = value.plugin_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
