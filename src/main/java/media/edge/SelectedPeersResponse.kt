/*
 * Holds two ordered lists of strings, audio_peers (tag 1) and compulsory_peers (tag 2), in an
 * immutable proto3 Wire message. The constructor takes plain lists and stores them through
 * immutableCopyOf. ADAPTER writes each element as its own tagged record and collects repeated
 * records back into the lists on decode, so order and duplicates are kept. Tags it doesn't
 * recognize go to unknownFields.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class SelectedPeersResponse(
  audio_peers: List<String> = emptyList(),
  compulsory_peers: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SelectedPeersResponse, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
  )
  /**
   * immutableCopyOf is given the field name along with the list. decode passes its own mutable
   * lists here.
   */
  public val audio_peers: List<String> = immutableCopyOf("audio_peers", audio_peers)

  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
  )
  public val compulsory_peers: List<String> = immutableCopyOf("compulsory_peers", compulsory_peers)

  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SelectedPeersResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (audio_peers != other.audio_peers) return false
    if (compulsory_peers != other.compulsory_peers) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + audio_peers.hashCode()
      result = result * 37 + compulsory_peers.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Empty lists are left out, so a message with no peers prints as "SelectedPeersResponse{}".
    if (audio_peers.isNotEmpty()) result += """audio_peers=${sanitize(audio_peers)}"""
    if (compulsory_peers.isNotEmpty()) result += """compulsory_peers=${sanitize(compulsory_peers)}"""
    return result.joinToString(prefix = "SelectedPeersResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<SelectedPeersResponse> = object :
        ProtoAdapter<SelectedPeersResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      SelectedPeersResponse::class, 
      "type.googleapis.com/media.edge.SelectedPeersResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: SelectedPeersResponse): Int {
        var size = value.unknownFields.size
        // Strings are not packed, so each element adds its own key and length. For example, ["a",
        // "bc"] costs (1+1+1) + (1+1+2) = 7 bytes, and an empty list adds 0, so no default check
        // is needed.
        size += STRING.asRepeated().encodedSizeWithTag(1, value.audio_peers)
        size += STRING.asRepeated().encodedSizeWithTag(2, value.compulsory_peers)
        return size
      }

      // Each element is written as a separate record. All of tag 1 comes before tag 2, followed by
      // the unknown bytes.
      public override fun encode(writer: ProtoWriter, `value`: SelectedPeersResponse): Unit {
        STRING.asRepeated().encodeWithTag(writer, 1, value.audio_peers)
        STRING.asRepeated().encodeWithTag(writer, 2, value.compulsory_peers)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds from the end, so tag 2 and then tag 1 are written after the
      // unknown bytes. The final output reads tag 1 records first, as in the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: SelectedPeersResponse): Unit {
        writer.writeBytes(value.unknownFields)
        STRING.asRepeated().encodeWithTag(writer, 2, value.compulsory_peers)
        STRING.asRepeated().encodeWithTag(writer, 1, value.audio_peers)
      }

      public override fun decode(reader: ProtoReader): SelectedPeersResponse {
        // Each tag 1 or tag 2 record appends one element, even if records of the two tags are
        // interleaved in the input. Order of arrival and duplicates are kept, and lists with no
        // records stay empty.
        val audio_peers__ = mutableListOf<String>()
        val compulsory_peers__ = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> audio_peers__.add(STRING.decode(reader))
            2 -> compulsory_peers__.add(STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SelectedPeersResponse(
          audio_peers = audio_peers__,
          compulsory_peers = compulsory_peers__,
          unknownFields = unknownFields
        )
      }

      // Both lists are kept because neither is marked for redaction, and only the unknown fields
      // are cleared.
      public override fun redact(`value`: SelectedPeersResponse): SelectedPeersResponse =
          SelectedPeersResponse(
        audio_peers = value.audio_peers,
        compulsory_peers = value.compulsory_peers,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
