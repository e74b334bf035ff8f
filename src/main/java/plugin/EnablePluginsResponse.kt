/*
 * Defines a protobuf message, built on Wire, that wraps a list of EnablePluginResponse entries,
 * with a companion adapter for proto3 encoding. Each entry is written under field 1 as a
 * length-delimited nested message, and EnablePluginResponse.ADAPTER handles its size, encoding and
 * decoding. The list is held as a copy made at construction. Equality and hashing compare the
 * lists, and therefore each element's own equals and hashCode.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

/**
 * Enable plugin response
 */
public class EnablePluginsResponse(
  plugins: List<EnablePluginResponse> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<EnablePluginsResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * The constructor parameter is not a property, so only this copied list is exposed.
   */
  public val plugins: List<EnablePluginResponse> = immutableCopyOf("plugins", plugins)

  // This message has no builder
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EnablePluginsResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (plugins != other.plugins) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited field, and zero means it has not yet been computed.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugins.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The elements are printed through their own toString, and the field is left out entirely when
    // the list is empty.
    if (plugins.isNotEmpty()) result += """plugins=$plugins"""
    return result.joinToString(prefix = "EnablePluginsResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<EnablePluginsResponse> = object :
        ProtoAdapter<EnablePluginsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      EnablePluginsResponse::class, 
      "type.googleapis.com/socket.plugin.EnablePluginsResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: EnablePluginsResponse): Int {
        var size = value.unknownFields.size
        // The repeated adapter adds, for each element, a tag, a length prefix and that element's
        // encodedSize. An empty list adds 0.
        size += EnablePluginResponse.ADAPTER.asRepeated().encodedSizeWithTag(1, value.plugins)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: EnablePluginsResponse) {
        EnablePluginResponse.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.plugins)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: EnablePluginsResponse) {
        writer.writeBytes(value.unknownFields)
        // The reverse writer prepends, so unknown fields are written first to land after the
        // plugins in the output.
        EnablePluginResponse.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.plugins)
      }

      override fun decode(reader: ProtoReader): EnablePluginsResponse {
        val plugins = mutableListOf<EnablePluginResponse>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag 1 decodes one nested length-delimited entry and appends it, so the wire
            // order is kept.
            1 -> plugins.add(EnablePluginResponse.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return EnablePluginsResponse(
          plugins = plugins,
          unknownFields = unknownFields
        )
      }

      // redactElements runs EnablePluginResponse.ADAPTER.redact on each entry, which clears each
      // entry's own unknown fields as well as this message's.
      override fun redact(`value`: EnablePluginsResponse): EnablePluginsResponse = EnablePluginsResponse(
        plugins = value.plugins.redactElements(EnablePluginResponse.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
