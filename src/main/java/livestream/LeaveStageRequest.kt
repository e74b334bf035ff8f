/*
 * Protobuf message of the livestreaming schema that holds only a list of user ids, field 1 as
 * repeated strings. ADAPTER in the companion does all wire work: encodedSize sizes a value, the
 * two encode methods write it forwards or back to front, decode rebuilds it and keeps tags it does
 * not know in unknownFields, and redact copies it without those bytes. equals, hashCode and
 * toString compare, hash and print the ids together with the unknown bytes.
 */
package livestream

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

class LeaveStageRequest(
  user_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LeaveStageRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Held as an immutable copy, so later changes to the list passed in do not reach the message.
   */
  val user_ids: List<String> = immutableCopyOf("user_ids", user_ids)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Hidden from Kotlin callers and always throws: no builder exists, so new values are made
   * through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LeaveStageRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (user_ids != other.user_ids) return false
    return true
  }

  override fun hashCode(): Int {
    // super.hashCode caches the result, with 0 meaning not yet computed; the value is
    // unknownFields' hash times 37 plus the list's hash.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + user_ids.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out entirely, giving "LeaveStageRequest{}".
    if (user_ids.isNotEmpty()) result += """user_ids=${sanitize(user_ids)}"""
    return result.joinToString(prefix = "LeaveStageRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<LeaveStageRequest> = object : ProtoAdapter<LeaveStageRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      LeaveStageRequest::class, 
      "type.googleapis.com/socket.livestreaming.LeaveStageRequest", 
      PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      // Each id costs a tag byte, a length varint and its UTF-8 bytes; e.g. ["ab","c"] gives 1+1+2
      // plus 1+1+1, 7 bytes, plus the unknown bytes.
      override fun encodedSize(value: LeaveStageRequest): Int = STRING.asRepeated().encodedSizeWithTag(1, value.user_ids) + value.unknownFields.size
      override fun encode(writer: ProtoWriter, value: LeaveStageRequest) {
        STRING.asRepeated().encodeWithTag(writer, 1, value.user_ids)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so writing the unknown bytes first puts them after
      // the ids, the same layout as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: LeaveStageRequest) {
        writer.writeBytes(value.unknownFields)
        STRING.asRepeated().encodeWithTag(writer, 1, value.user_ids)
      }

      override fun decode(reader: ProtoReader): LeaveStageRequest {
        val user_ids = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 entry appends one id, so ids come back in wire order with duplicates
            // kept.
            1 -> user_ids.add(STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return LeaveStageRequest(
          user_ids = user_ids,
          unknownFields = unknownFields
        )
      }

      // Keeps every id and drops only the unknown bytes.
      override fun redact(value: LeaveStageRequest): LeaveStageRequest = LeaveStageRequest(
        user_ids = value.user_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
