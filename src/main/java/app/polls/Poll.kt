/*
 * Holds the proto3 poll message and the adapter that sizes, writes, reads and redacts it. Options
 * go through PollOption.ADAPTER, which in turn calls PollVote.ADAPTER, so a poll is written as one
 * nested tree. Empty strings and false flags are left off the wire and come back as defaults on
 * decode. Tags this code does not know are kept in unknownFields and written out again.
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
 * Every parameter has a default, so Poll() with empty unknownFields encodes to zero bytes: empty
 * strings, false flags and empty lists all write nothing.
 */
public class Poll(
  public val poll_id: String = "",
  public val created_by: String = "",
  public val created_by_user_id: String = "",
  public val question: String = "",
  options: List<PollOption> = emptyList(),
  public val hide_votes: Boolean = false,
  public val anonymous: Boolean = false,
  votes: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Poll, Nothing>(ADAPTER, unknownFields) {
  /**
   * Both list properties are exposed through immutableCopyOf, with the field name passed along;
   * decode hands its growing mutable lists straight to this constructor.
   */
  public val options: List<PollOption> = immutableCopyOf("options", options)

  public val votes: List<String> = immutableCopyOf("votes", votes)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Hidden from Kotlin and throws AssertionError if reached; a changed poll is built by calling
   * the constructor again, as redact does.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError()

  /**
   * unknownFields take part in equality, so polls with the same known fields but different kept
   * unknown bytes compare unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Poll) return false
    if (unknownFields != other.unknownFields) return false
    if (poll_id != other.poll_id) return false
    if (created_by != other.created_by) return false
    if (created_by_user_id != other.created_by_user_id) return false
    if (question != other.question) return false
    if (options != other.options) return false
    if (hide_votes != other.hide_votes) return false
    if (anonymous != other.anonymous) return false
    if (votes != other.votes) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is computed once and cached in the base message.
    var result = super.hashCode
    // Zero also marks "not yet computed", so a poll whose combined hash is 0 is recomputed on each
    // call; each step folds in result * 37 + fieldHash.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + poll_id.hashCode()
      result = result * 37 + created_by.hashCode()
      result = result * 37 + created_by_user_id.hashCode()
      result = result * 37 + question.hashCode()
      result = result * 37 + options.hashCode()
      result = result * 37 + hide_votes.hashCode()
      result = result * 37 + anonymous.hashCode()
      result = result * 37 + votes.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Strings and votes pass through sanitize, options print through PollOption.toString, empty
   * lists are left out and both flags always appear.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """poll_id=${sanitize(poll_id)}"""
    result += """created_by=${sanitize(created_by)}"""
    result += """created_by_user_id=${sanitize(created_by_user_id)}"""
    result += """question=${sanitize(question)}"""
    if (options.isNotEmpty()) result += """options=$options"""
    result += """hide_votes=$hide_votes"""
    result += """anonymous=$anonymous"""
    if (votes.isNotEmpty()) result += """votes=${sanitize(votes)}"""
    return result.joinToString(prefix = "Poll{", separator = ", ", postfix = "}")
  }

  public companion object {
    /**
     * FieldEncoding.LENGTH_DELIMITED means a Poll nested in another message is written as a
     * length-prefixed blob.
     */
    public val ADAPTER: ProtoAdapter<Poll> = object : ProtoAdapter<Poll>(
      FieldEncoding.LENGTH_DELIMITED, 
      Poll::class, 
      "type.googleapis.com/socket.polls.Poll", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      // Must apply the same skip checks as both encode overloads, because when a poll is nested
      // this result becomes its length prefix. Example: poll_id = "p1" adds 1 key + 1 length + 2
      // data = 4 bytes, and hide_votes = true adds 2.
      public override fun encodedSize(value: Poll): Int {
        var size = value.unknownFields.size
        if (value.poll_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.poll_id)
        if (value.created_by != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.created_by)
        if (value.created_by_user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3,
            value.created_by_user_id)
        if (value.question != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.question)
        size += PollOption.ADAPTER.asRepeated().encodedSizeWithTag(5, value.options)
        if (value.hide_votes != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(6,
            value.hide_votes)
        if (value.anonymous != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(7,
            value.anonymous)
        // Repeated fields need no empty check, since an empty list adds 0; each element carries
        // its own tag, so ["a","bc"] gives 3 + 4 = 7 bytes.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(8, value.votes)
        return size
      }

      // Known fields go out in ascending tag order, then the kept unknown bytes as they are.
      public override fun encode(writer: ProtoWriter, `value`: Poll) {
        if (value.poll_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.poll_id)
        if (value.created_by != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.created_by)
        if (value.created_by_user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
            value.created_by_user_id)
        if (value.question != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.question)
        PollOption.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.options)
        if (value.hide_votes != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.hide_votes)
        if (value.anonymous != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.anonymous)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.votes)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are written in descending tag order for the reverse writer.
      public override fun encode(writer: ReverseProtoWriter, `value`: Poll) {
        // Written first because the reverse writer prepends, so the unknown bytes end up after
        // every known field, the same layout the forward encode gives.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.votes)
        if (value.anonymous != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.anonymous)
        if (value.hide_votes != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.hide_votes)
        PollOption.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.options)
        if (value.question != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.question)
        if (value.created_by_user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
            value.created_by_user_id)
        if (value.created_by != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.created_by)
        if (value.poll_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.poll_id)
      }

      // Absent tags keep the defaults set below. A singular tag seen twice keeps its last value.
      // Tags 5 and 8 append one element each time they appear.
      public override fun decode(reader: ProtoReader): Poll {
        var poll_id: String = ""
        var created_by: String = ""
        var created_by_user_id: String = ""
        var question: String = ""
        var hide_votes: Boolean = false
        var anonymous: Boolean = false
        val options = mutableListOf<PollOption>()
        val votes = mutableListOf<String>()
        // forEachTag reads to the end of the message and returns the bytes of every tag passed to
        // readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> poll_id = ProtoAdapter.STRING.decode(reader)
            2 -> created_by = ProtoAdapter.STRING.decode(reader)
            3 -> created_by_user_id = ProtoAdapter.STRING.decode(reader)
            4 -> question = ProtoAdapter.STRING.decode(reader)
            5 -> options.add(PollOption.ADAPTER.decode(reader))
            6 -> hide_votes = ProtoAdapter.BOOL.decode(reader)
            7 -> anonymous = ProtoAdapter.BOOL.decode(reader)
            8 -> votes.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return Poll(
          poll_id = poll_id,
          created_by = created_by,
          created_by_user_id = created_by_user_id,
          question = question,
          options = options,
          hide_votes = hide_votes,
          anonymous = anonymous,
          votes = votes,
          unknownFields = unknownFields
        )
      }

      // Clears unknownFields and redacts each option through PollOption.ADAPTER; the strings,
      // flags and votes list are carried over unchanged.
      public override fun redact(`value`: Poll): Poll = Poll(
        poll_id = value.poll_id,
        created_by = value.created_by,
        created_by_user_id = value.created_by_user_id,
        question = value.question,
        options = value.options.redactElements(PollOption.ADAPTER),
        hide_votes = value.hide_votes,
        anonymous = value.anonymous,
        votes = value.votes,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
