/*
 * Holds a proto3 reply with the disabled plugin's id and a disabled_by string, and converts it to
 * and from protobuf bytes through the companion ADAPTER. Both fields are strings that default to
 * empty. Empty values are neither written by encode nor counted by encodedSize, so they round-trip
 * to the same defaults. Unknown tags read during decode are kept and written back after the known
 * fields.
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

class DisablePluginResponse(
  val plugin_id: String = "",
  val disabled_by: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisablePluginResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Throws on every call, so instances are made with the constructor's named arguments instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DisablePluginResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (disabled_by != other.disabled_by) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + disabled_by.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """disabled_by=${sanitize(disabled_by)}"""
    return result.joinToString(prefix = "DisablePluginResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<DisablePluginResponse> = object :
        ProtoAdapter<DisablePluginResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      DisablePluginResponse::class,
      "type.googleapis.com/socket.plugin.DisablePluginResponse",
      syntax = Syntax.PROTO_3,
      identity = null,
      sourceFile = "socket/plugin.proto"
    ) {
      override fun decode(reader: ProtoReader): DisablePluginResponse {
        var plugin_id: String = ""
        // Starts at the proto3 defaults, so a field absent from the input stays empty.
        var disabled_by: String = ""
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          when (tag) {
            -1 -> break
            1 -> plugin_id = STRING.decode(reader)
            // If tag 2 appears twice, the later value replaces the earlier one.
            2 -> disabled_by = STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return DisablePluginResponse(
          plugin_id = plugin_id,
          disabled_by = disabled_by,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      override fun encode(writer: ProtoWriter, value: DisablePluginResponse) {
        if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.disabled_by != "") STRING.encodeWithTag(writer, 2, value.disabled_by)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: DisablePluginResponse) {
        writer.writeBytes(value.unknownFields)
        // The reverse writer fills from the end: unknown fields first, then field 2, then field 1,
        // so the output order matches the forward encode.
        if (value.disabled_by != "") STRING.encodeWithTag(writer, 2, value.disabled_by)
        if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun encodedSize(value: DisablePluginResponse): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += STRING.encodedSizeWithTag(1, value.plugin_id)
        // For example, plugin_id "x" and disabled_by "ab" take 3 and 4 bytes, 7 in total with no
        // unknown fields.
        if (value.disabled_by != "") size += STRING.encodedSizeWithTag(2, value.disabled_by)
        return size
      }

      // Keeps both strings as they are and only drops unknownFields.
      override fun redact(`value`: DisablePluginResponse): DisablePluginResponse = DisablePluginResponse(
        plugin_id = value.plugin_id,
        disabled_by = value.disabled_by,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
