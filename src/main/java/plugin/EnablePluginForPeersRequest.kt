/*
 * Defines a protobuf message, built on Wire, that names one plugin and a list of peer identifiers,
 * together with a companion adapter that turns it into proto3 wire bytes and back. The adapter's
 * size, encode and decode methods agree on the field numbers: 1 for plugin_id and 2 for each entry
 * of peer_ids. Bytes under tags the decoder does not recognize are kept in unknownFields and
 * written out again on encode. Equality and hashing cover both fields and unknownFields.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Enable plugin for specific peers
 */
public class EnablePluginForPeersRequest(
  public val plugin_id: String = "",
  peer_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<EnablePluginForPeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * The constructor parameter is not a property, so this copy is the only list the message
   * exposes.
   */
  public val peer_ids: List<String> = immutableCopyOf("peer_ids", peer_ids)

  // This message has no builder
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EnablePluginForPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (peer_ids != other.peer_ids) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, where zero means "not yet computed"; if
    // the folded result is itself zero, it is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + peer_ids.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    // plugin_id is always printed, even when empty, but peer_ids appears only when it has entries.
    if (peer_ids.isNotEmpty()) result += """peer_ids=${sanitize(peer_ids)}"""
    return result.joinToString(prefix = "EnablePluginForPeersRequest{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<EnablePluginForPeersRequest> = object :
        ProtoAdapter<EnablePluginForPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      EnablePluginForPeersRequest::class, 
      "type.googleapis.com/socket.plugin.EnablePluginForPeersRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: EnablePluginForPeersRequest): Int {
        var size = value.unknownFields.size
        // An empty plugin_id adds zero bytes because encode skips it too. The size must match what
        // encode writes exactly.
        size += if (value.plugin_id != "") ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
            else 0
        // The repeated adapter adds up a tag, a length and the bytes for each element, so an empty
        // list contributes 0.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.peer_ids)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: EnablePluginForPeersRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peer_ids)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end backward, so fields go in reverse order.
      // The resulting bytes are the same as the forward encode: field 1, then field 2, then the
      // unknown fields.
      override fun encode(writer: ReverseProtoWriter, `value`: EnablePluginForPeersRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peer_ids)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): EnablePluginForPeersRequest {
        var plugin_id: String = ""
        val peer_ids = mutableListOf<String>()
        // forEachTag visits each tag up to the end of the message and returns whatever
        // readUnknownField saved for the tags that fall to else.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the last value read wins.
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            // Each occurrence of tag 2 appends one element, so the peer order on the wire is kept.
            2 -> peer_ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return EnablePluginForPeersRequest(
          plugin_id = plugin_id,
          peer_ids = peer_ids,
          unknownFields = unknownFields
        )
      }

      // Both fields survive redaction, and only the unknown fields are dropped.
      override fun redact(`value`: EnablePluginForPeersRequest): EnablePluginForPeersRequest =
          EnablePluginForPeersRequest(
        plugin_id = value.plugin_id,
        peer_ids = value.peer_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
