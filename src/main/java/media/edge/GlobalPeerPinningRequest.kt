/*
 * Carries one participant id as a proto3 message and converts it to and from protobuf bytes
 * through the companion ADAPTER. The adapter's size, encode and decode paths all treat field 1 as
 * the id. An empty id is never written, so it decodes back as the default. Tags the adapter does
 * not recognise are kept in unknownFields on decode and written back after the id, and equals and
 * hashCode take them into account as well.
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
 * Global peer pinning request for a participant.
 */
public class GlobalPeerPinningRequest(
  participant_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GlobalPeerPinningRequest, Nothing>(ADAPTER, unknownFields) {
  public val participant_id: String = participant_id

  // This message type has no builder.
  override fun newBuilder(): Nothing = throw UnsupportedOperationException("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GlobalPeerPinningRequest) return false
    // Retained unknown bytes count toward equality, so a decoded message carrying extra tags is
    // not equal to a freshly built one with the same id.
    if (unknownFields != other.unknownFields) return false
    if (participant_id != other.participant_id) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // Zero marks the cached hash as not yet computed, so a message whose hash really comes out as
    // zero is recomputed on every call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The id goes through sanitize before printing, so characters inside it do not blur the braces
    // and commas of the printed form.
    result += """participant_id=${sanitize(participant_id)}"""
    return result.joinToString(prefix = "GlobalPeerPinningRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<GlobalPeerPinningRequest> = object :
        ProtoAdapter<GlobalPeerPinningRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      GlobalPeerPinningRequest::class, 
      "type.googleapis.com/media.edge.GlobalPeerPinningRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: GlobalPeerPinningRequest): Int {
        var size = value.unknownFields.size
        // Example: id "abc" adds one tag byte, one length byte and three UTF-8 bytes, 5 in all, on
        // top of any unknown bytes.
        if (value.participant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.participant_id)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GlobalPeerPinningRequest) {
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_id)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end backwards, so writing the unknown bytes
      // first here places them after field 1 in the output, the same layout the forward encode
      // produces.
      override fun encode(writer: ReverseProtoWriter, value: GlobalPeerPinningRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_id)
      }

      override fun decode(reader: ProtoReader): GlobalPeerPinningRequest {
        var participant_id: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If field 1 appears more than once in the input, the last value read wins.
            1 -> participant_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return GlobalPeerPinningRequest(
          participant_id = participant_id,
          unknownFields = unknownFields
        )
      }

      // No field is treated as sensitive, so the id is kept and only the unknown bytes are dropped
      // from the copy.
      @Suppress("UNCHECKED_CAST")
      override fun redact(`value`: GlobalPeerPinningRequest): GlobalPeerPinningRequest =
          GlobalPeerPinningRequest(
        participant_id = value.participant_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
