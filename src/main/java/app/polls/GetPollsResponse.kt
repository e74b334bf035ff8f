/*
 * Carries a list of Poll messages and converts it to and from the protobuf wire format through the
 * companion ADAPTER, which Message uses for serialization. The adapter writes each poll as its own
 * field-1 entry. Decode appends one Poll per field-1 entry, in arrival order. Any other tag is
 * kept as raw unknown-field bytes, so it survives a decode followed by an encode. equals and
 * hashCode cover both the polls and those unknown bytes.
 */
package app.polls

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements

class GetPollsResponse(
  polls: List<Poll> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetPollsResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * There is no builder, so build instances through the constructor; its defaults give an empty
   * list and no unknown fields.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  val polls: List<Poll> = immutableCopyOf("polls", polls)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetPollsResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (polls != other.polls) return false
    return true
  }

  override fun hashCode(): Int {
    // the hash is cached in the base class; 0 means not yet computed
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + polls.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out, so an empty response prints as GetPollsResponse{}.
    if (polls.isNotEmpty()) result += """polls=$polls"""
    return result.joinToString(prefix = "GetPollsResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GetPollsResponse> = object : ProtoAdapter<GetPollsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetPollsResponse::class, 
      "type.googleapis.com/socket.polls.GetPollsResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      override fun encodedSize(`value`: GetPollsResponse): Int {
        var size = value.unknownFields.size
        size += Poll.ADAPTER.asRepeated().encodedSizeWithTag(1, value.polls)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetPollsResponse) {
        Poll.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.polls)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer prepends, so these steps run in the opposite order to the forward
      // encode above; the bytes still come out as the polls followed by the unknown fields.
      override fun encode(writer: ReverseProtoWriter, `value`: GetPollsResponse) {
        writer.writeBytes(value.unknownFields)
        Poll.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.polls)
      }

      override fun decode(reader: ProtoReader): GetPollsResponse {
        val polls = mutableListOf<Poll>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> polls.add(Poll.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetPollsResponse(
          polls = polls,
          unknownFields = unknownFields
        )
      }

      // Redacts each poll through Poll.ADAPTER and drops all unknown fields.
      override fun redact(`value`: GetPollsResponse): GetPollsResponse = GetPollsResponse(
        polls = value.polls.redactElements(Poll.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
