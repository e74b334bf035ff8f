/*
 * Protobuf message for a poll vote: a poll_id string in field 1 and an index as a 64-bit integer
 * in field 2, plus preserved unknown fields. Under proto3 rules, a field holding its default
 * (empty string or 0) is skipped on encode and comes back as that default on decode, so default
 * and absent cannot be told apart. The companion ADAPTER's decode, both encode paths and
 * encodedSize apply the same skip checks, so the computed size matches the bytes written.
 */
package app.polls

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

class VotePollRequest(
  val poll_id: String = "",
  val index: Long = 0L,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<VotePollRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Builders are unsupported, so build a new instance through the constructor to change a value.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is VotePollRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (poll_id != other.poll_id) return false
    if (index != other.index) return false
    return true
  }

  override fun hashCode(): Int {
    // Cached in the base class; 0 means not computed yet
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The order of steps matters: with unknownFields hash h, the result is (h*37 + poll_id
      // hash)*37 + index hash.
      result = result * 37 + poll_id.hashCode()
      result = result * 37 + index.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // poll_id passes through sanitize before printing, and both fields are printed even at their
    // defaults.
    result += """poll_id=${sanitize(poll_id)}"""
    result += """index=$index"""
    return result.joinToString(prefix = "VotePollRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<VotePollRequest> = object : ProtoAdapter<VotePollRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      VotePollRequest::class, 
      "type.googleapis.com/socket.polls.VotePollRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      override fun decode(reader: ProtoReader): VotePollRequest {
        var poll_id: String = ""
        var index: Long = 0L
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> poll_id = ProtoAdapter.STRING.decode(reader)
            // INT64 is a plain varint, so a negative index takes ten bytes on the wire.
            2 -> index = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return VotePollRequest(
          poll_id = poll_id,
          index = index,
          unknownFields = unknownFields
        )
      }

      override fun encode(writer: ProtoWriter, value: VotePollRequest) {
        if (value.poll_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.poll_id)
        // An index of 0 is never written, and the decoder's own default brings it back as 0.
        if (value.index != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.index)
        writer.writeBytes(value.unknownFields)
      }

      // Fields go in reverse order, index before poll_id, because this writer builds the output
      // back to front.
      override fun encode(writer: ReverseProtoWriter, value: VotePollRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.index != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.index)
        if (value.poll_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.poll_id)
      }

      override fun encodedSize(value: VotePollRequest): Int {
        var size = value.unknownFields.size
        if (value.poll_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.poll_id)
        if (value.index != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.index)
        return size
      }

      // Both fields are kept unchanged, so redaction only clears the unknown fields.
      override fun redact(value: VotePollRequest): VotePollRequest = VotePollRequest(
        poll_id = value.poll_id,
        index = value.index,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
