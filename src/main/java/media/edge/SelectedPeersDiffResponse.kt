/*
 * Carries a list of selected-peer diff entries as a proto3 message and serializes it through the
 * companion ADAPTER. Each element is handed to SelectedPeersDiffEntry.ADAPTER under tag 1 and
 * written as its own length-delimited record. Decode appends one entry per tag-1 record in the
 * order read, so list order survives a round trip. Unrecognised tags are kept in unknownFields and
 * written back after the entries.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

/**
 * Response containing the diff of selected peers changes.
 */
public class SelectedPeersDiffResponse(
  entries: List<SelectedPeersDiffEntry> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SelectedPeersDiffResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * List of peer diffs
   */
  public val entries: List<SelectedPeersDiffEntry> = immutableCopyOf("entries", entries)

  // This message type has no builder.
  override fun newBuilder(): Nothing = throw UnsupportedOperationException("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SelectedPeersDiffResponse) return false
    if (unknownFields != other.unknownFields) return false
    // List equality is element by element and sensitive to order, relying on each entry's own
    // equals, which includes that entry's unknown bytes.
    if (entries != other.entries) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + entries.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out of the printed form, so a default response prints as just the
    // braces.
    if (entries.isNotEmpty()) result += """entries=$entries"""
    return result.joinToString(prefix = "SelectedPeersDiffResponse{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<SelectedPeersDiffResponse> = object :
        ProtoAdapter<SelectedPeersDiffResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      SelectedPeersDiffResponse::class, 
      "type.googleapis.com/media.edge.SelectedPeersDiffResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: SelectedPeersDiffResponse): Int {
        var size = value.unknownFields.size
        // Example: one entry with id "p1" and priority 300 has a 7-byte body. With its tag and
        // length prefix it adds 9 bytes, while an empty list adds 0.
        size += SelectedPeersDiffEntry.ADAPTER.asRepeated().encodedSizeWithTag(1, value.entries)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SelectedPeersDiffResponse) {
        SelectedPeersDiffEntry.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.entries)
        writer.writeBytes(value.unknownFields)
      }

      // The unknown bytes are prepended first so that they end up after all entry records in the
      // final output.
      override fun encode(writer: ReverseProtoWriter, value: SelectedPeersDiffResponse) {
        writer.writeBytes(value.unknownFields)
        SelectedPeersDiffEntry.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.entries)
      }

      override fun decode(reader: ProtoReader): SelectedPeersDiffResponse {
        val entries = mutableListOf<SelectedPeersDiffEntry>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 record is decoded as a whole entry and appended. Entries are not merged,
            // so two records for the same peer id stay as two separate entries.
            1 -> entries.add(SelectedPeersDiffEntry.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SelectedPeersDiffResponse(
          entries = entries,
          unknownFields = unknownFields
        )
      }

      // Each entry is redacted through its own adapter, which drops that entry's unknown bytes,
      // and the response's own unknown bytes are dropped as well.
      @Suppress("UNCHECKED_CAST")
      override fun redact(`value`: SelectedPeersDiffResponse): SelectedPeersDiffResponse =
          SelectedPeersDiffResponse(
        entries = value.entries.redactElements(SelectedPeersDiffEntry.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
