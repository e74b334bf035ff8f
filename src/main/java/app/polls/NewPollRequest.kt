/*
 * Holds a request to create a poll: a question, its answer options, two flags and optional creator
 * fields. The companion ADAPTER converts it to and from protobuf bytes. Proto3 defaults (an empty
 * question or false flags) are skipped when encoding and restored by decode's starting values, so
 * such a field round-trips to the same value. The two creator fields are nullable: null means
 * absent, while an empty string is still written. encodedSize and both encode methods must test
 * the same conditions, or the size given for a nested message would not match the bytes written.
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
import com.squareup.wire.internal.sanitize

class NewPollRequest(
  val question: String = "",
  options: List<String> = emptyList(),
  val anonymous: Boolean = false,
  val hideVotes: Boolean = false,
  val createdBy: String? = null,
  val createdByUserId: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<NewPollRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * Options are held as a list made by immutableCopyOf. Order is kept and duplicates are allowed,
   * since each entry is written as a separate field-2 value.
   */
  val options: List<String> = immutableCopyOf("options", options)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is NewPollRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (question != other.question) return false
    if (options != other.options) return false
    if (anonymous != other.anonymous) return false
    if (hideVotes != other.hideVotes) return false
    if (createdBy != other.createdBy) return false
    if (createdByUserId != other.createdByUserId) return false
    return true
  }

  override fun hashCode(): Int {
    // the hash is cached in the base class; 0 means not yet computed
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + question.hashCode()
      result = result * 37 + options.hashCode()
      result = result * 37 + anonymous.hashCode()
      result = result * 37 + hideVotes.hashCode()
      // A null creator hashes as 0, so null and a string whose hash is 0 add the same amount here;
      // equals still tells them apart.
      result = result * 37 + (createdBy?.hashCode() ?: 0)
      result = result * 37 + (createdByUserId?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The question and both flags are always printed, even at their defaults. The optional creator
    // fields appear only when not null, and every string goes through sanitize.
    result += """question=${sanitize(question)}"""
    if (options.isNotEmpty()) result += """options=${sanitize(options)}"""
    result += """anonymous=$anonymous"""
    result += """hide_votes=$hideVotes"""
    if (createdBy != null) result += """created_by=${sanitize(createdBy)}"""
    if (createdByUserId != null) result += """created_by_user_id=${sanitize(createdByUserId)}"""
    return result.joinToString(prefix = "NewPollRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<NewPollRequest> = object : ProtoAdapter<NewPollRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      NewPollRequest::class, 
      "type.googleapis.com/socket.polls.NewPollRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      override fun encodedSize(`value`: NewPollRequest): Int {
        var size = value.unknownFields.size
        // Worked size: the question "Lunch?" costs one key byte, one length byte and six UTF-8
        // bytes, 8 in all; an empty question adds 0.
        if (value.question != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.question)
        // Every option adds its own key and length bytes; an empty list adds nothing.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.options)
        if (value.anonymous != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.anonymous)
        if (value.hideVotes != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.hideVotes)
        // No default check is needed here, because a null value adds no bytes, while an empty
        // string still costs a key byte and a length byte.
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.createdBy)
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.createdByUserId)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: NewPollRequest) {
        if (value.question != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.question)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.options)
        if (value.anonymous != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.anonymous)
        if (value.hideVotes != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.hideVotes)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.createdBy)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.createdByUserId)
        writer.writeBytes(value.unknownFields)
      }

      // Runs the field steps from tag 6 down to tag 1 because this writer prepends, which leaves
      // the tags in ascending order with the unknown fields at the end.
      override fun encode(writer: ReverseProtoWriter, `value`: NewPollRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.createdByUserId)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.createdBy)
        if (value.hideVotes != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.hideVotes)
        if (value.anonymous != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.anonymous)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.options)
        if (value.question != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.question)
      }

      override fun decode(reader: ProtoReader): NewPollRequest {
        var question: String = ""
        val options = mutableListOf<String>()
        var anonymous: Boolean = false
        var hideVotes: Boolean = false
        var createdBy: String? = null
        var createdByUserId: String? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a single-value tag appears more than once, the last value wins. Tag 2 appends
            // instead, so repeated option entries build the list in arrival order.
            1 -> question = ProtoAdapter.STRING.decode(reader)
            2 -> options.add(ProtoAdapter.STRING.decode(reader))
            3 -> anonymous = ProtoAdapter.BOOL.decode(reader)
            4 -> hideVotes = ProtoAdapter.BOOL.decode(reader)
            5 -> createdBy = ProtoAdapter.STRING.decode(reader)
            6 -> createdByUserId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return NewPollRequest(
          question = question,
          options = options,
          anonymous = anonymous,
          hideVotes = hideVotes,
          createdBy = createdBy,
          createdByUserId = createdByUserId,
          unknownFields = unknownFields
        )
      }

      // Returns a copy with every field kept as is and only the unknown fields removed.
      override fun redact(`value`: NewPollRequest): NewPollRequest = NewPollRequest(
        question = value.question,
        options = value.options,
        anonymous = value.anonymous,
        hideVotes = value.hideVotes,
        createdBy = value.createdBy,
        createdByUserId = value.createdByUserId,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
