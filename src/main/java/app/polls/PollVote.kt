/*
 * Holds a single voter entry, a user id and a name, as a flat proto3 message with no nested
 * fields. PollOption.ADAPTER calls this adapter for each element of its votes list. Both fields
 * are skipped on the wire when empty, and unknown tags are kept through decode and written back on
 * encode.
 */
package app.polls

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import kotlin.collections.joinToString
import okio.ByteString

/**
 * PollVote() with empty unknownFields encodes to zero bytes, since both empty strings are skipped.
 */
public class PollVote(
  public val user_id: String = "",
  public val name: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollVote, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Hidden from Kotlin and throws AssertionError if reached; build a new instance with the
   * constructor instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PollVote) return false
    // Kept unknown bytes count toward equality, so two votes that differ only there compare
    // unequal.
    if (unknownFields != other.unknownFields) return false
    if (user_id != other.user_id) return false
    if (name != other.name) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is computed once and cached in the base message.
    var result = super.hashCode
    // A combined hash of exactly 0 is never treated as cached, so that vote rehashes on every
    // call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + user_id.hashCode()
      result = result * 37 + name.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields are always printed, even when empty, each passed through sanitize first.
    result += """user_id=${sanitize(user_id)}"""
    result += """name=${sanitize(name)}"""
    return result.joinToString(prefix = "PollVote{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PollVote> = object : ProtoAdapter<PollVote>(
      FieldEncoding.LENGTH_DELIMITED, 
      PollVote::class, 
      "type.googleapis.com/socket.polls.PollVote", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      // Example: user_id = "u1" with an empty name gives 1 key + 1 length + 2 data = 4 bytes,
      // since the empty name is skipped exactly as in both encode overloads.
      public override fun encodedSize(value: PollVote): Int {
        var size = value.unknownFields.size
        if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.user_id)
        if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
        return size
      }

      // Unknown fields go after both known fields, the same layout the reverse encode produces.
      public override fun encode(writer: ProtoWriter, `value`: PollVote) {
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are written in descending tag order for the reverse writer.
      public override fun encode(writer: ReverseProtoWriter, `value`: PollVote) {
        writer.writeBytes(value.unknownFields)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
      }

      public override fun decode(reader: ProtoReader): PollVote {
        var user_id: String = ""
        var name: String = ""
        // Unknown tags are read by readUnknownField and gathered into the returned bytes; a tag 1
        // or 2 seen twice keeps its last value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> user_id = ProtoAdapter.STRING.decode(reader)
            2 -> name = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PollVote(
          user_id = user_id,
          name = name,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is cleared; user_id and name are kept as they are.
      public override fun redact(`value`: PollVote): PollVote = PollVote(
        user_id = value.user_id,
        name = value.name,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
