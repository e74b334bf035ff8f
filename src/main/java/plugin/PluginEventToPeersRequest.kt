/*
 * Holds a proto3 message with a plugin id, a list of peer ids and an opaque payload, and its
 * companion ADAPTER converts it to and from protobuf bytes. decode gathers peer ids into a mutable
 * list and hands it to the constructor, which stores it through immutableCopyOf. newBuilder always
 * throws, so new values come from the constructor. Unrecognised fields travel in unknownFields and
 * count in equality and hashing.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize

class PluginEventToPeersRequest(plugin_id: String = "",
                                peer_ids: List<String> = emptyList(),
                                plugin_data: ByteString = ByteString.EMPTY,
                                unknownFields: ByteString = ByteString.EMPTY) : Message<PluginEventToPeersRequest, Nothing>(ADAPTER, unknownFields) {
  val pluginId: String = plugin_id

  /**
   * The property holds what immutableCopyOf returns rather than the caller's list itself, so
   * decode can pass in its own mutable list.
   */
  val peerIds: List<String> = immutableCopyOf("peer_ids", peer_ids)

  val pluginData: ByteString = plugin_data

  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginEventToPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (pluginId != other.pluginId) return false
    // List equality is order-sensitive: ["a","b"] and ["b","a"] make different requests.
    if (peerIds != other.peerIds) return false
    if (pluginData != other.pluginData) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + pluginId.hashCode()
      result = result * 37 + peerIds.hashCode()
      result = result * 37 + pluginData.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(pluginId)}"""
    // peer_ids is left out when the list is empty, while the id and payload always print, even
    // when empty.
    if (peerIds.isNotEmpty()) result += """peer_ids=${sanitize(peerIds)}"""
    result += """plugin_data=$pluginData"""
    return result.joinToString(prefix = "PluginEventToPeersRequest{", separator = ", ", postfix =
        "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginEventToPeersRequest> = object : ProtoAdapter<PluginEventToPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      PluginEventToPeersRequest::class,
      "type.googleapis.com/socket.plugin.PluginEventToPeersRequest",
      Syntax.PROTO_3,
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: PluginEventToPeersRequest): Int {
        var size = value.unknownFields.size
        if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
        // No emptiness check is needed here, because an empty list adds 0 bytes. Each string gets
        // its own tag, so ["a","bc"] adds (1+1+1)+(1+1+2)=7 bytes.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.peerIds)
        if (value.pluginData != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(3,
            value.pluginData)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PluginEventToPeersRequest) {
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peerIds)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 3,
            value.pluginData)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields from last to first.
      override fun encode(writer: ReverseProtoWriter, `value`: PluginEventToPeersRequest) {
        // Unknown bytes come first on this writer so they end up last in the output.
        writer.writeBytes(value.unknownFields)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 3,
            value.pluginData)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peerIds)
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
      }

      override fun decode(reader: ProtoReader): PluginEventToPeersRequest {
        var pluginId: String = ""
        val peerIds = mutableListOf<String>()
        var pluginData: ByteString = ByteString.EMPTY
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            // Each tag-2 occurrence appends one id, so ids spread across the input are joined in
            // arrival order. A repeated tag 1 or 3 keeps only its last value.
            2 -> peerIds.add(ProtoAdapter.STRING.decode(reader))
            3 -> pluginData = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginEventToPeersRequest(
          plugin_id = pluginId,
          peer_ids = peerIds,
          plugin_data = pluginData,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is dropped; the id, the peer ids and the payload are kept as they are.
      override fun redact(`value`: PluginEventToPeersRequest): PluginEventToPeersRequest =
          PluginEventToPeersRequest(
        plugin_id = value.pluginId,
        peer_ids = value.peerIds,
        plugin_data = value.pluginData,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
