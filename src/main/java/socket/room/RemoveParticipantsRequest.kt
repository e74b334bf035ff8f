/*
 * Carries a list of peer ids as repeated protobuf field 1, converted to and from bytes through
 * ADAPTER. decode collects each tag-1 occurrence into a list, keeps every other tag as unknown
 * bytes, and hands both to the constructor. The two encode methods and encodedSize must agree on
 * what they write. equals and hashCode treat the list and the unknown bytes together as the
 * message's value.
 */
package socket.room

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

class RemoveParticipantsRequest(
  peer_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<RemoveParticipantsRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  val peerIds: List<String> = immutableCopyOf("peer_ids", peer_ids)

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    } else if (other !is RemoveParticipantsRequest) {
      return false
    } else if (unknownFields != other.unknownFields) {
      return false
    } else if (peerIds != other.peerIds) {
      return false
    }
    return true
  }

  /**
   * The list's hash depends on element order, so the same ids in another order give another hash.
   * This matches equals, which also compares the list in order.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peerIds.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out entirely, so an empty request prints as
    // RemoveParticipantsRequest{}.
    if (peerIds.isNotEmpty()) result += """peer_ids=${sanitize(peerIds)}"""
    return result.joinToString(prefix = "RemoveParticipantsRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<RemoveParticipantsRequest> = object : ProtoAdapter<RemoveParticipantsRequest>(
        FieldEncoding.LENGTH_DELIMITED, 
        RemoveParticipantsRequest::class, 
        "type.googleapis.com/socket.room.RemoveParticipantsRequest", 
        Syntax.PROTO_3, 
        null, 
        "socket/room.proto"
    ) {
      override fun decode(source: ProtoReader): RemoveParticipantsRequest {
        // Each tag-1 occurrence adds one element, so duplicate ids are kept in read order. With no
        // tag 1 the list stays empty.
        val peerIds = java.util.ArrayList<String>()
        val token = source.beginMessage()
        while (true) {
          val tag = source.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> peerIds.add(ProtoAdapter.STRING.decode(source))
            else -> source.readUnknownField(tag)
          }
        }
        val unknownFields = source.endMessageAndGetUnknownFields(token)
        return RemoveParticipantsRequest(
            peer_ids = peerIds,
            unknownFields = unknownFields
        )
      }

      override fun encode(writer: ProtoWriter, m: RemoveParticipantsRequest) {
        // Writes one tag-1 entry per element. An empty list writes nothing, so its size is just
        // the unknown bytes.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, m.peerIds)
        writer.writeBytes(m.unknownFields)
      }

      // unknownFields comes first here, while encode(ProtoWriter) writes it after the list. The list
      // itself is written through the same list adapter in both.
      override fun encode(writer: ReverseProtoWriter, m: RemoveParticipantsRequest) {
        writer.writeBytes(m.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, m.peerIds)
      }

      override fun encodedSize(value: RemoveParticipantsRequest): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.peerIds)
        return size
      }

      // Redaction keeps the ids as they are and drops only the unknown bytes.
      override fun redact(`value`: RemoveParticipantsRequest): RemoveParticipantsRequest =
          RemoveParticipantsRequest(value.peerIds, ByteString.EMPTY)
    }
  }
}
