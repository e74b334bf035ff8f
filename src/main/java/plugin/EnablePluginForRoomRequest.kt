/*
 * Defines a protobuf message, built on Wire, that carries just a plugin identifier, with a
 * companion adapter that encodes and decodes it as proto3. The adapter writes plugin_id under
 * field 1 only when it is not empty. Any other tags met while decoding are kept as unknownFields
 * and written back after the known field. Equality and hashing cover plugin_id and unknownFields.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Enable plugin for a room
 */
public class EnablePluginForRoomRequest(
  public val plugin_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<EnablePluginForRoomRequest, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EnablePluginForRoomRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, with zero meaning "not yet computed", so
    // the fold normally runs once per instance.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // plugin_id is printed even when empty, for example as EnablePluginForRoomRequest{plugin_id=}.
    result += """plugin_id=${sanitize(plugin_id)}"""
    return result.joinToString(prefix = "EnablePluginForRoomRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<EnablePluginForRoomRequest> = object :
        ProtoAdapter<EnablePluginForRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      EnablePluginForRoomRequest::class, 
      "type.googleapis.com/socket.plugin.EnablePluginForRoomRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: EnablePluginForRoomRequest): Int {
        var size = value.unknownFields.size
        // An empty string is the proto3 default, so it takes no bytes, which matches encode
        // skipping it. For "p1" the size is 1 tag byte plus 1 length byte plus 2 content bytes,
        // which is 4.
        size += if (value.plugin_id != "") ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
            else 0
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: EnablePluginForRoomRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: EnablePluginForRoomRequest) {
        // The reverse writer builds from the back, so unknown fields are written first here to end
        // up last in the output.
        writer.writeBytes(value.unknownFields)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): EnablePluginForRoomRequest {
        var plugin_id: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 overwrites the earlier value, and a missing tag leaves the default
            // empty string.
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return EnablePluginForRoomRequest(
          plugin_id = plugin_id,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps plugin_id and clears only the unknown fields.
      override fun redact(`value`: EnablePluginForRoomRequest): EnablePluginForRoomRequest =
          EnablePluginForRoomRequest(
        plugin_id = value.plugin_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
