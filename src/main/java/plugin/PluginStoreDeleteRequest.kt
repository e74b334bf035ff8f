/*
 * Defines an immutable proto3 message holding a plugin id and a store name, together with the Wire
 * ProtoAdapter that sizes, encodes, decodes and redacts it. Both fields default to empty strings,
 * and every encode path skips a field still equal to that default, so an all-default message
 * encodes to nothing but its unknown fields. Decoding keeps unrecognised tags as unknownFields,
 * and both encoders write them back, so they survive a round trip.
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

class PluginStoreDeleteRequest(
  val plugin_id: String = "",
  val store_name: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreDeleteRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Messages are built only through the constructor; calling newBuilder always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreDeleteRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (store_name != other.store_name) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class field, with 0 meaning not yet computed, so a hash that
    // truly comes out as 0 is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + store_name.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields are always listed, even when empty.
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """store_name=${sanitize(store_name)}"""
    return result.joinToString(prefix = "PluginStoreDeleteRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginStoreDeleteRequest> = object : ProtoAdapter<PluginStoreDeleteRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreDeleteRequest::class,
      "type.googleapis.com/socket.plugin.PluginStoreDeleteRequest", 
      Syntax.PROTO_3,
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: PluginStoreDeleteRequest): Int {
        var size = value.unknownFields.size
        // Example: plugin_id "ab" adds 4 bytes: one tag byte, one length byte and two data bytes.
        // These empty-string checks must match encode, or the computed size would differ from the
        // bytes written.
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.store_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.store_name)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginStoreDeleteRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields are written in reverse order
      // here in order to come out as tag 1, tag 2, then unknown fields, the same bytes as the
      // forward encode.
      override fun encode(writer: ReverseProtoWriter, value: PluginStoreDeleteRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): PluginStoreDeleteRequest {
        var plugin_id: String = ""
        var store_name: String = ""
        val token = reader.beginMessage()
        while (true) {
          // nextTag returns -1 at the end of this message. Tags other than 1 and 2 are kept in the
          // unknown-field buffer rather than dropped, and a repeated tag 1 or 2 overwrites the
          // earlier value.
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            2 -> store_name = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return PluginStoreDeleteRequest(
          plugin_id = plugin_id,
          store_name = store_name,
          unknownFields = unknownFields
        )
      }

      // Neither field is marked redacted, so redaction keeps both strings and only discards
      // unknown fields.
      override fun redact(`value`: PluginStoreDeleteRequest): PluginStoreDeleteRequest = PluginStoreDeleteRequest(
        plugin_id = value.plugin_id,
        store_name = value.store_name,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
