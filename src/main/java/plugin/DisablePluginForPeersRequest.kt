/*
 * Holds a proto3 request that names one plugin and a list of peer ids, and converts it to and from
 * protobuf bytes through the companion ADAPTER. Decoding gathers every tag-2 value into a mutable
 * list, which the constructor then hands to immutableCopyOf. Encoding writes plugin_id only when
 * it is non-empty, and writes peer_ids as one tagged string per element. Unknown fields survive
 * decode and encode but are dropped by redact.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class DisablePluginForPeersRequest(
  val plugin_id: String = "",
  peer_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisablePluginForPeersRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * Declared in the body because the constructor parameter is passed through immutableCopyOf,
   * whose first argument names the field, instead of being stored directly.
   */
  val peer_ids: List<String> = immutableCopyOf("peer_ids", peer_ids)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DisablePluginForPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (peer_ids != other.peer_ids) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + peer_ids.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    // peer_ids is left out of the text when empty, while plugin_id is always printed even when it
    // is empty.
    if (peer_ids.isNotEmpty()) result += """peer_ids=${sanitize(peer_ids)}"""
    return result.joinToString(prefix = "DisablePluginForPeersRequest{", separator = ", ", postfix =
        "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<DisablePluginForPeersRequest> = object :
        ProtoAdapter<DisablePluginForPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      DisablePluginForPeersRequest::class,
      "type.googleapis.com/socket.plugin.DisablePluginForPeersRequest",
      syntax = Syntax.PROTO_3,
      identity = null,
      sourceFile = "socket/plugin.proto"
    ) {
      override fun decode(reader: ProtoReader): DisablePluginForPeersRequest {
        var plugin_id: String = ""
        val peer_ids = mutableListOf<String>()
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          when (tag) {
            -1 -> break
            1 -> plugin_id = STRING.decode(reader)
            // Each occurrence appends, so order and duplicates are kept. For example, tags 2 "a",
            // 1 "p", 2 "b" give plugin_id "p" and peer_ids ["a", "b"].
            2 -> peer_ids.add(STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return DisablePluginForPeersRequest(
          plugin_id = plugin_id,
          peer_ids = peer_ids,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      override fun encode(writer: ProtoWriter, value: DisablePluginForPeersRequest) {
        if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
        // An empty list writes nothing, so it decodes back to an empty list.
        STRING.asRepeated().encodeWithTag(writer, 2, value.peer_ids)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: DisablePluginForPeersRequest) {
        writer.writeBytes(value.unknownFields)
        // Writing in reverse order here yields the same bytes as the forward encode, because the
        // reverse writer builds its output from the end.
        STRING.asRepeated().encodeWithTag(writer, 2, value.peer_ids)
        if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun encodedSize(value: DisablePluginForPeersRequest): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += STRING.encodedSizeWithTag(1, value.plugin_id)
        // Counts a key and a length prefix for each element, so two ids "a" and "b" add 3 bytes
        // each, 6 in all.
        size += STRING.asRepeated().encodedSizeWithTag(2, value.peer_ids)
        return size
      }

      override fun redact(`value`: DisablePluginForPeersRequest): DisablePluginForPeersRequest = DisablePluginForPeersRequest(
        plugin_id = value.plugin_id,
        peer_ids = value.peer_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
