/*
 * Describes one peer's change within a selected-peers diff as a peer id and an integer priority,
 * and serializes it as proto3 through the companion ADAPTER. The id uses tag 1 and the priority
 * tag 2. An empty id or a zero priority is left off the wire and decodes back to that default.
 * SelectedPeersDiffResponse embeds these entries through this same adapter, and unrecognised tags
 * survive a decode and re-encode in unknownFields.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * A single entry in the selected peers diff, describing the delta for one peer.
 */
public class SelectedPeersDiffEntry(
  peer_id: String = "",
  priority: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SelectedPeersDiffEntry, Nothing>(ADAPTER, unknownFields) {
  public val peer_id: String = peer_id

  /**
   * Zero is the wire default, so after decoding a priority of zero cannot be told apart from one
   * that was never sent.
   */
  public val priority: Int = priority

  // This message type has no builder.
  override fun newBuilder(): Nothing = throw UnsupportedOperationException("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SelectedPeersDiffEntry) return false
    if (unknownFields != other.unknownFields) return false
    if (peer_id != other.peer_id) return false
    if (priority != other.priority) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peer_id.hashCode()
      // Both fields feed the cached hash in declaration order, id before priority, on top of the
      // unknown bytes' hash.
      result = result * 37 + priority.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Only the id is sanitized; the priority is printed as a plain number.
    result += """peer_id=${sanitize(peer_id)}"""
    result += """priority=$priority"""
    return result.joinToString(prefix = "SelectedPeersDiffEntry{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<SelectedPeersDiffEntry> = object :
        ProtoAdapter<SelectedPeersDiffEntry>(
      FieldEncoding.LENGTH_DELIMITED, 
      SelectedPeersDiffEntry::class, 
      "type.googleapis.com/media.edge.SelectedPeersDiffEntry", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: SelectedPeersDiffEntry): Int {
        var size = value.unknownFields.size
        if (value.peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peer_id)
        // Example: priority 300 adds one tag byte and a two-byte varint, 3 in all. A negative
        // priority takes a ten-byte varint, 11 bytes with the tag.
        if (value.priority != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.priority)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SelectedPeersDiffEntry) {
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peer_id)
        if (value.priority != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.priority)
        writer.writeBytes(value.unknownFields)
      }

      // Because this writer prepends, the priority is emitted before the id so that the output
      // reads tag 1, tag 2, then the unknown bytes.
      override fun encode(writer: ReverseProtoWriter, value: SelectedPeersDiffEntry) {
        writer.writeBytes(value.unknownFields)
        if (value.priority != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.priority)
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peer_id)
      }

      override fun decode(reader: ProtoReader): SelectedPeersDiffEntry {
        var peer_id: String = ""
        var priority: Int = 0
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peer_id = ProtoAdapter.STRING.decode(reader)
            // A later duplicate of either tag replaces the value read earlier.
            2 -> priority = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SelectedPeersDiffEntry(
          peer_id = peer_id,
          priority = priority,
          unknownFields = unknownFields
        )
      }

      // The id and priority are kept as they are; only the unknown bytes are dropped from the
      // copy.
      @Suppress("UNCHECKED_CAST")
      override fun redact(`value`: SelectedPeersDiffEntry): SelectedPeersDiffEntry = SelectedPeersDiffEntry(
        peer_id = value.peer_id,
        priority = value.priority,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
