/*
 * Defines a protobuf message, built on Wire, that pairs a plugin identifier with an enabled_by
 * string, along with a companion adapter for proto3 encoding. The adapter uses field 1 for
 * plugin_id and field 2 for enabled_by, and it leaves out either field when its string is empty.
 * EnablePluginsResponse's adapter calls this adapter for each element of its list, so the layout
 * here also decides how each nested entry is sized and written. Tags it does not recognize while
 * decoding are kept as unknownFields.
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
 * Carries no builder. It is built through the constructor, where each string defaults to empty.
 */
public class EnablePluginResponse(
  public val plugin_id: String = "",
  public val enabled_by: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<EnablePluginResponse, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EnablePluginResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (enabled_by != other.enabled_by) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited field, with zero meaning "not yet computed". It is
    // computed as ((unknownFields*37)+plugin_id)*37+enabled_by.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + enabled_by.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    // Both fields are always printed, including empty ones.
    result += """enabled_by=${sanitize(enabled_by)}"""
    return result.joinToString(prefix = "EnablePluginResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<EnablePluginResponse> = object :
        ProtoAdapter<EnablePluginResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      EnablePluginResponse::class, 
      "type.googleapis.com/socket.plugin.EnablePluginResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: EnablePluginResponse): Int {
        var size = value.unknownFields.size
        // Each non-empty string adds its tag, its length and its bytes. For plugin_id "abc" that
        // is 1+1+3 = 5 bytes, and an empty string adds 0, matching encode skipping it.
        size += if (value.plugin_id != "") ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
            else 0
        size += if (value.enabled_by != "") ProtoAdapter.STRING.encodedSizeWithTag(2, value.enabled_by)
            else 0
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: EnablePluginResponse) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.enabled_by != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.enabled_by)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: EnablePluginResponse) {
        writer.writeBytes(value.unknownFields)
        // The reverse writer prepends, so field 2 is written before field 1 to give the forward
        // order 1, 2, then unknown fields.
        if (value.enabled_by != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.enabled_by)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): EnablePluginResponse {
        var plugin_id: String = ""
        var enabled_by: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a tag repeats, the last value wins. Fields that are absent keep their empty
            // defaults.
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            2 -> enabled_by = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return EnablePluginResponse(
          plugin_id = plugin_id,
          enabled_by = enabled_by,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps both strings and clears only the unknown fields.
      override fun redact(`value`: EnablePluginResponse): EnablePluginResponse = EnablePluginResponse(
        plugin_id = value.plugin_id,
        enabled_by = value.enabled_by,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
