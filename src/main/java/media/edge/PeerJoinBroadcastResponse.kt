/*
 * Models a proto3 message whose single field, participant at tag 1, is a nested RoomParticipants
 * message that may be null. Every size, encode, decode and redact step for that field is handed to
 * RoomParticipants.ADAPTER, and this adapter adds only the tag and the handling of unknown bytes.
 * A null participant is never written, and it comes back as null when the tag is missing. equals
 * and hashCode treat the field through RoomParticipants' own equals and hashCode.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class PeerJoinBroadcastResponse(
  public val participant: RoomParticipants? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerJoinBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists for this message type, so this call always throws.
   */
  public override fun newBuilder(): Nothing {
    throw AssertionError()
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    // Compares the nested messages with RoomParticipants.equals, so two null participants count as
    // equal.
    if (participant != other.participant) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null participant contributes 0, so the hash then depends only on unknownFields.
      result = result * 37 + (participant?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // A null participant is omitted, which leaves "PeerJoinBroadcastResponse{}". Otherwise the
    // nested message's own toString is embedded.
    if (participant != null) result += """participant=$participant"""
    return result.joinToString(prefix = "PeerJoinBroadcastResponse{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerJoinBroadcastResponse> = object :
        ProtoAdapter<PeerJoinBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinBroadcastResponse::class, 
      "type.googleapis.com/media.edge.PeerJoinBroadcastResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // A present participant costs a key byte, a length prefix and the nested size. For example,
      // a 10-byte RoomParticipants adds 12 bytes.
      public override fun encodedSize(value: PeerJoinBroadcastResponse): Int {
        var size = value.unknownFields.size
        if (value.participant != null) size += RoomParticipants.ADAPTER.encodedSizeWithTag(1,
            value.participant)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: PeerJoinBroadcastResponse) {
        if (value.participant != null) RoomParticipants.ADAPTER.encodeWithTag(writer, 1,
            value.participant)
        writer.writeBytes(value.unknownFields)
      }

      // The unknown bytes are written first because the reverse writer prepends, so the nested
      // field ends up ahead of them.
      public override fun encode(writer: ReverseProtoWriter, value: PeerJoinBroadcastResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.participant != null) RoomParticipants.ADAPTER.encodeWithTag(writer, 1,
            value.participant)
      }

      public override fun decode(reader: ProtoReader): PeerJoinBroadcastResponse {
        var participant: RoomParticipants? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // The nested adapter reads the length-delimited payload. A second tag 1 replaces the
            // first rather than merging with it.
            1 -> participant = RoomParticipants.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerJoinBroadcastResponse(
          participant = participant,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into the participant through the nested adapter, keeps null as null and
      // drops the unknown bytes.
      public override fun redact(value: PeerJoinBroadcastResponse): PeerJoinBroadcastResponse =
          PeerJoinBroadcastResponse(
        participant = value.participant?.let(RoomParticipants.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
