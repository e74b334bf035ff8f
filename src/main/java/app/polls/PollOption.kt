/*
 * Holds one answer choice of a poll as a proto3 message: its text, an optional count and its
 * PollVote entries. Poll.ADAPTER calls this adapter for each element of its options list. count is
 * nullable, so "absent" and zero stay distinct on the wire.
 */
package app.polls

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import kotlin.collections.joinToString
import okio.ByteString

/**
 * count = null means the field is absent; count = 0 is a real value and is still encoded.
 */
public class PollOption(
  public val text: String = "",
  public val count: Long? = null,
  votes: List<PollVote> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollOption, Nothing>(ADAPTER, unknownFields) {
  public val votes: List<PollVote> = immutableCopyOf("votes", votes)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PollOption) return false
    if (unknownFields != other.unknownFields) return false
    if (text != other.text) return false
    if (count != other.count) return false
    if (votes != other.votes) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is computed once and cached in the base message.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + text.hashCode()
      result = result * 37 + (count?.hashCode() ?: 0)
      result = result * 37 + votes.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """text=${sanitize(text)}"""
    // count is printed only when present, so output with no count entry means null, not zero.
    if (count != null) result += """count=$count"""
    if (votes.isNotEmpty()) result += """votes=$votes"""
    return result.joinToString(prefix = "PollOption{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PollOption> = object : ProtoAdapter<PollOption>(
      FieldEncoding.LENGTH_DELIMITED, 
      PollOption::class, 
      "type.googleapis.com/socket.polls.PollOption", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      public override fun encodedSize(value: PollOption): Int {
        var size = value.unknownFields.size
        if (value.text != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.text)
        // No presence check is needed here, because INT64's tag helpers add nothing for null. So
        // count = null costs 0 bytes, while count = 0 costs 2 (one key byte plus a one-byte
        // varint).
        size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.count)
        size += PollVote.ADAPTER.asRepeated().encodedSizeWithTag(3, value.votes)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PollOption) {
        if (value.text != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.text)
        // Passed without a guard, unlike text; a null count writes nothing and any non-null value,
        // zero included, is written.
        ProtoAdapter.INT64.encodeWithTag(writer, 2, value.count)
        PollVote.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.votes)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are written in descending tag order for the reverse writer.
      public override fun encode(writer: ReverseProtoWriter, `value`: PollOption) {
        writer.writeBytes(value.unknownFields)
        PollVote.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.votes)
        ProtoAdapter.INT64.encodeWithTag(writer, 2, value.count)
        if (value.text != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.text)
      }

      public override fun decode(reader: ProtoReader): PollOption {
        var text: String = ""
        // Starts as null so an option without tag 2 decodes back to count = null rather than 0.
        var count: Long? = null
        val votes = mutableListOf<PollVote>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> text = ProtoAdapter.STRING.decode(reader)
            2 -> count = ProtoAdapter.INT64.decode(reader)
            // Each tag-3 occurrence appends one vote, keeping wire order.
            3 -> votes.add(PollVote.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return PollOption(
          text = text,
          count = count,
          votes = votes,
          unknownFields = unknownFields
        )
      }

      // Clears unknownFields and redacts each vote through PollVote.ADAPTER; text and count pass
      // through unchanged.
      public override fun redact(`value`: PollOption): PollOption = PollOption(
        text = value.text,
        count = value.count,
        votes = value.votes.redactElements(PollVote.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
