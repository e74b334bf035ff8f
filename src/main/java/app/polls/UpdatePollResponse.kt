/*
 * Protobuf message that carries one optional Poll in field 1. Any unrecognised fields are kept as
 * raw bytes, so they survive a decode and re-encode. The companion ADAPTER does all wire work.
 * Decode walks the tags and builds the Poll through Poll.ADAPTER. Both encode paths and
 * encodedSize handle the same two pieces: the poll, and the unknown bytes. Instances are immutable
 * and have no builder, and equality and hashing cover both pieces.
 */
package app.polls

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class UpdatePollResponse(
  val poll: Poll? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdatePollResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so create a changed copy through the constructor instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdatePollResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (poll != other.poll) return false
    return true
  }

  override fun hashCode(): Int {
    // Cached in the base class; 0 means not computed yet
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null poll adds 0, so with unknownFields hash h and no poll the result is h*37.
      result = result * 37 + (poll?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // When poll is null, no field is listed and the text is just UpdatePollResponse{}.
    if (poll != null) result += """poll=$poll"""
    return result.joinToString(prefix = "UpdatePollResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<UpdatePollResponse> = object :
        ProtoAdapter<UpdatePollResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdatePollResponse::class, 
      "type.googleapis.com/socket.polls.UpdatePollResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      override fun decode(reader: ProtoReader): UpdatePollResponse {
        var poll: Poll? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 repeats, each decoded Poll replaces the one read before it.
            1 -> poll = Poll.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UpdatePollResponse(
          poll = poll,
          unknownFields = unknownFields
        )
      }

      override fun encode(writer: ProtoWriter, value: UpdatePollResponse) {
        if (value.poll != null) Poll.ADAPTER.encodeWithTag(writer, 1, value.poll)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills from the end backwards, so unknown bytes are written first here
      // to land after field 1, as in the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: UpdatePollResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.poll != null) Poll.ADAPTER.encodeWithTag(writer, 1, value.poll)
      }

      override fun encodedSize(value: UpdatePollResponse): Int {
        var size = value.unknownFields.size
        if (value.poll != null) size += Poll.ADAPTER.encodedSizeWithTag(1, value.poll)
        return size
      }

      // The nested poll is redacted through its own adapter and a null poll stays null, while
      // unknown fields are dropped.
      override fun redact(value: UpdatePollResponse): UpdatePollResponse = UpdatePollResponse(
        poll = value.poll?.let(Poll.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
