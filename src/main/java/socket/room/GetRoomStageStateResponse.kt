/*
 * Holds three lists of peer identifiers for a room's stage: those on stage, those approved and
 * those requested. The ADAPTER in the companion object converts the message to and from protobuf
 * bytes. The constructor stores each list as an immutable copy, and equals, hashCode and toString
 * read those lists together with unknownFields. Decode builds a new instance from the wire fields
 * and keeps any tag it does not know in unknownFields, so re-encoding writes those bytes back.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Response containing the current stage state
 */
class GetRoomStageStateResponse(
  on_stage_peers: List<String> = listOf(),
  approved_stage_peers: List<String> = listOf(),
  requested_stage_peers: List<String> = listOf(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetRoomStageStateResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Each list may be empty, and an empty list encodes to no bytes, so an empty list and an absent
   * field decode alike.
   */
  val on_stage_peers: List<String> = immutableCopyOf("on_stage_peers", on_stage_peers)

  val approved_stage_peers: List<String> =
      immutableCopyOf("approved_stage_peers", approved_stage_peers)

  val requested_stage_peers: List<String> =
      immutableCopyOf("requested_stage_peers", requested_stage_peers)

  // This message has no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  /**
   * unknownFields is compared too, so two responses with the same peer lists but different
   * unrecognised bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetRoomStageStateResponse) return false
    return unknownFields == other.unknownFields &&
        on_stage_peers == other.on_stage_peers &&
        approved_stage_peers == other.approved_stage_peers &&
        requested_stage_peers == other.requested_stage_peers
  }

  /**
   * The result is cached in the inherited hashCode field, where zero means not yet computed, so a
   * result that really is zero is recomputed on each call. Each step multiplies by 37 before
   * adding the next field's hash, so the order of the fields changes the result.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result != 0) return result
    result = unknownFields.hashCode()
    result = result * 37 + on_stage_peers.hashCode()
    result = result * 37 + approved_stage_peers.hashCode()
    result = result * 37 + requested_stage_peers.hashCode()
    hashCode = result
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Empty lists are left out of the text, so a response with all three lists empty prints as
    // GetRoomStageStateResponse{}.
    if (on_stage_peers.isNotEmpty()) result += """on_stage_peers=${sanitize(on_stage_peers)}"""
    if (approved_stage_peers.isNotEmpty()) {
      result += """approved_stage_peers=${sanitize(approved_stage_peers)}"""
    }
    if (requested_stage_peers.isNotEmpty()) {
      result += """requested_stage_peers=${sanitize(requested_stage_peers)}"""
    }
    return result.joinToString(prefix = "GetRoomStageStateResponse{", separator = ", ", postfix =
        "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GetRoomStageStateResponse> = object :
        ProtoAdapter<GetRoomStageStateResponse>(
      FieldEncoding.LENGTH_DELIMITED, GetRoomStageStateResponse::class,
      "type.googleapis.com/socket.room.GetRoomStageStateResponse", PROTO_3, null, "socket/room.proto"
    )  {
      // Repeated strings are not packed, so each element carries its own tag. For example,
      // on_stage_peers = ["ab"] adds one key byte, one length byte and two data bytes, 4 bytes in
      // all.
      override fun encodedSize(`value`: GetRoomStageStateResponse): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.on_stage_peers)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.approved_stage_peers)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.requested_stage_peers)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetRoomStageStateResponse) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.on_stage_peers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.approved_stage_peers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.requested_stage_peers)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so it writes unknownFields first and then the
      // fields in descending tag order. The resulting bytes match the forward encode, with tags
      // ascending and unknown bytes last.
      override fun encode(writer: ReverseProtoWriter, `value`: GetRoomStageStateResponse) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.requested_stage_peers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.approved_stage_peers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.on_stage_peers)
      }

      // Each occurrence of tags 1 to 3 appends one string, so repeated or split occurrences of a
      // field are joined in arrival order. Any other tag is read and kept in unknownFields.
      override fun decode(reader: ProtoReader): GetRoomStageStateResponse {
        val on_stage_peers = mutableListOf<String>()
        val approved_stage_peers = mutableListOf<String>()
        val requested_stage_peers = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> on_stage_peers.add(ProtoAdapter.STRING.decode(reader))
            2 -> approved_stage_peers.add(ProtoAdapter.STRING.decode(reader))
            3 -> requested_stage_peers.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetRoomStageStateResponse(
          on_stage_peers = on_stage_peers,
          approved_stage_peers = approved_stage_peers,
          requested_stage_peers = requested_stage_peers,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is dropped; the three peer lists are kept unchanged.
      override fun redact(`value`: GetRoomStageStateResponse): GetRoomStageStateResponse =
          GetRoomStageStateResponse(value.on_stage_peers, value.approved_stage_peers,
          value.requested_stage_peers, ByteString.EMPTY)
    }
  }
}
