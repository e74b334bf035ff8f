/*
 * Holds a proto3 message with a plugin id and an opaque byte payload, and its companion ADAPTER
 * encodes and decodes it. Callers use the constructor, because newBuilder always throws. decode
 * builds through the same constructor and passes leftover fields in as unknownFields. Both
 * encoders keep those bytes and they take part in equals and hashCode, so reading and re-writing a
 * request preserves them.
 */
package plugin

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize

class PluginEventToRoomRequest(plugin_id: String = "",
                               plugin_data: ByteString = ByteString.EMPTY,
                               unknownFields: ByteString = ByteString.EMPTY) : Message<PluginEventToRoomRequest, Nothing>(ADAPTER, unknownFields) {
  val pluginId: String = plugin_id

  val pluginData: ByteString = plugin_data

  /**
   * Calling this always throws AssertionError.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginEventToRoomRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (pluginId != other.pluginId) return false
    if (pluginData != other.pluginData) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      // Each step multiplies by 37 and adds the next field's hash, using Int arithmetic that wraps
      // on overflow. The result is cached in super.hashCode unless it comes out as 0.
      result = unknownFields.hashCode()
      result = result * 37 + pluginId.hashCode()
      result = result * 37 + pluginData.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields print even when empty. The payload uses ByteString's own toString rather than
    // sanitize.
    result += """plugin_id=${sanitize(pluginId)}"""
    result += """plugin_data=$pluginData"""
    return result.joinToString(prefix = "PluginEventToRoomRequest{", separator = ", ", postfix =
        "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginEventToRoomRequest> = object : ProtoAdapter<PluginEventToRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      PluginEventToRoomRequest::class,
      "type.googleapis.com/socket.plugin.PluginEventToRoomRequest",
      Syntax.PROTO_3,
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: PluginEventToRoomRequest): Int {
        var size = value.unknownFields.size
        if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
        // A 200-byte payload adds 203 bytes: one key byte for tag 2, two varint bytes for the
        // length 200, then the data. An empty payload adds nothing, matching the check in encode.
        if (value.pluginData != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(2,
            value.pluginData)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PluginEventToRoomRequest) {
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.pluginData)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields from last to first.
      override fun encode(writer: ReverseProtoWriter, `value`: PluginEventToRoomRequest) {
        // Writing the unknown bytes first here puts them last in the output, as the forward
        // encoder does.
        writer.writeBytes(value.unknownFields)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.pluginData)
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
      }

      override fun decode(reader: ProtoReader): PluginEventToRoomRequest {
        var pluginId: String = ""
        var pluginData: ByteString = ByteString.EMPTY
        // Fields may arrive in any order. Anything not tagged 1 or 2 is kept by readUnknownField
        // and returned by forEachTag, and a repeated tag keeps only its last value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            2 -> pluginData = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginEventToRoomRequest(
          plugin_id = pluginId,
          plugin_data = pluginData,
          unknownFields = unknownFields
        )
      }

      // Both known fields are copied unchanged; only unknownFields is cleared.
      override fun redact(`value`: PluginEventToRoomRequest): PluginEventToRoomRequest =
          PluginEventToRoomRequest(
        plugin_id = value.pluginId,
        plugin_data = value.pluginData,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
