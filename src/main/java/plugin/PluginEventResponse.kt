/*
 * Holds a proto3 message with a plugin id string and an opaque byte payload, and its companion
 * ADAPTER turns it into protobuf bytes and back. Instances come from the constructor, because
 * newBuilder always throws. decode also builds through that constructor and passes any fields it
 * does not recognise in as unknownFields. Equality, hashing and both encoders all keep those
 * bytes.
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

class PluginEventResponse(plugin_id: String = "",
                          plugin_data: ByteString = ByteString.EMPTY,
                          unknownFields: ByteString = ByteString.EMPTY) : Message<PluginEventResponse, Nothing>(ADAPTER, unknownFields) {
  val pluginId: String = plugin_id

  val pluginData: ByteString = plugin_data

  /**
   * Calling this always throws AssertionError, so changed copies have to be made with the
   * constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginEventResponse) return false
    // Two responses with the same id and data still compare unequal if their unrecognised bytes
    // differ.
    if (unknownFields != other.unknownFields) return false
    if (pluginId != other.pluginId) return false
    if (pluginData != other.pluginData) return false
    return true
  }

  override fun hashCode(): Int {
    // super.hashCode caches the value, with 0 meaning not yet computed. A message whose hash
    // really is 0 therefore recomputes it on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + pluginId.hashCode()
      result = result * 37 + pluginData.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(pluginId)}"""
    result += """plugin_data=$pluginData"""
    return result.joinToString(prefix = "PluginEventResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginEventResponse> = object : ProtoAdapter<PluginEventResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      PluginEventResponse::class,
      "type.googleapis.com/socket.plugin.PluginEventResponse",
      Syntax.PROTO_3,
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: PluginEventResponse): Int {
        var size = value.unknownFields.size
        // proto3 leaves default values off the wire, so an empty id adds nothing. An id of "abc"
        // adds 5 bytes: one key byte for tag 1, one length byte and three characters. These checks
        // must mirror encode.
        if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
        if (value.pluginData != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(2, value.pluginData)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PluginEventResponse) {
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.pluginData)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields from last to first.
      override fun encode(writer: ReverseProtoWriter, `value`: PluginEventResponse) {
        // Unknown bytes are written first so they land after the known fields, giving the same
        // byte order as the forward encoder.
        writer.writeBytes(value.unknownFields)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.pluginData)
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
      }

      override fun decode(reader: ProtoReader): PluginEventResponse {
        var pluginId: String = ""
        var pluginData: ByteString = ByteString.EMPTY
        // forEachTag walks every field and returns the bytes kept by readUnknownField. A repeated
        // tag overwrites the earlier value, and a missing field keeps its empty default, so an
        // absent id and an empty one decode alike.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            2 -> pluginData = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginEventResponse(
          plugin_id = pluginId,
          plugin_data = pluginData,
          unknownFields = unknownFields
        )
      }

      // No field is marked for redaction, so only the unknown fields are dropped.
      override fun redact(`value`: PluginEventResponse): PluginEventResponse = PluginEventResponse(
        plugin_id = value.pluginId,
        plugin_data = value.pluginData,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
