/*
 * Wraps a list of WaitingRoomRequest messages as field 1 and converts it to and from protobuf
 * bytes through ADAPTER. The adapter hands each element to WaitingRoomRequest.ADAPTER for sizing,
 * writing, reading and redaction. Unknown tags met while decoding are kept in unknownFields and
 * written back after the list.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

/**
 * List of waiting room requests
 */
class GetWaitingRoomRequests(
  requests: List<WaitingRoomRequest> = listOf(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetWaitingRoomRequests, Nothing>(ADAPTER, unknownFields) {
  val requests: List<WaitingRoomRequest> = immutableCopyOf("requests", requests)

  // This message has no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetWaitingRoomRequests) return false
    return unknownFields == other.unknownFields &&
        requests == other.requests
  }

  /**
   * A zero in hashCode means the value is not yet computed; after the first call the stored value
   * is reused.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result != 0) return result
    result = unknownFields.hashCode()
    result = result * 37 + requests.hashCode()
    hashCode = result
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Elements print through their own toString, not through sanitize.
    if (requests.isNotEmpty()) result += """requests=$requests"""
    return result.joinToString(prefix = "GetWaitingRoomRequests{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GetWaitingRoomRequests> = object :
        ProtoAdapter<GetWaitingRoomRequests>(
      FieldEncoding.LENGTH_DELIMITED, GetWaitingRoomRequests::class,
      "type.googleapis.com/socket.room.GetWaitingRoomRequests", PROTO_3, null, "socket/room.proto"
    )  {
      override fun encodedSize(`value`: GetWaitingRoomRequests): Int {
        var size = value.unknownFields.size
        // Each element is written as its own length-delimited entry under tag 1, so the size sums
        // the tag, the length prefix and the encoded message for every request.
        size += WaitingRoomRequest.ADAPTER.asRepeated().encodedSizeWithTag(1, value.requests)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetWaitingRoomRequests) {
        WaitingRoomRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.requests)
        writer.writeBytes(value.unknownFields)
      }

      // unknownFields goes first because the reverse writer prepends, which leaves those bytes at
      // the end of the output, as in the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: GetWaitingRoomRequests) {
        writer.writeBytes(value.unknownFields)
        WaitingRoomRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.requests)
      }

      override fun decode(reader: ProtoReader): GetWaitingRoomRequests {
        val requests = mutableListOf<WaitingRoomRequest>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag 1 entry decodes one request and appends it, so the order on the wire is the
            // order in the list.
            1 -> requests.add(WaitingRoomRequest.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetWaitingRoomRequests(
          requests = requests,
          unknownFields = unknownFields
        )
      }

      // Every request is redacted through WaitingRoomRequest.ADAPTER, and unknownFields is
      // discarded.
      override fun redact(`value`: GetWaitingRoomRequests): GetWaitingRoomRequests =
          GetWaitingRoomRequests(
        requests = value.requests.redactElements(WaitingRoomRequest.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
