/*
 * Sends a list of user id strings as repeated field 1 of a proto3 message. Its shape and adapter
 * mirror the deny request and differ only in class name and type URL. Decoding adds one string per
 * tag-1 occurrence in wire order, keeping duplicates, and saves other tags as unknownFields, which
 * are written back on encode. Equality compares the list element by element, plus the unknown
 * bytes.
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

class GrantStageAccessRequest(
  user_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GrantStageAccessRequest, Nothing>(ADAPTER, unknownFields) {
  val user_ids: List<String> = immutableCopyOf("user_ids", user_ids)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Builders are disabled, so a changed copy needs a new constructor call.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GrantStageAccessRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (user_ids != other.user_ids) return false
    return true
  }

  /**
   * Zero in the cached slot means not yet computed; the list hash and unknownFields are combined
   * with multiplier 37.
   */
  override fun hashCode(): Int {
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
    // The field is omitted when empty, giving GrantStageAccessRequest{} for a request with no ids.
    if (user_ids.isNotEmpty()) result += """user_ids=${sanitize(user_ids)}"""
    return result.joinToString(prefix = "GrantStageAccessRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GrantStageAccessRequest> = object : ProtoAdapter<GrantStageAccessRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      GrantStageAccessRequest::class, 
      "type.googleapis.com/socket.livestreaming.GrantStageAccessRequest", 
      PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      // An empty list contributes zero bytes; otherwise each id costs a key byte, a length prefix
      // and its UTF-8 bytes.
      override fun encodedSize(value: GrantStageAccessRequest): Int = STRING.asRepeated().encodedSizeWithTag(1, value.user_ids) + value.unknownFields.size
      override fun encode(writer: ProtoWriter, value: GrantStageAccessRequest) {
        STRING.asRepeated().encodeWithTag(writer, 1, value.user_ids)
        writer.writeBytes(value.unknownFields)
      }

      // Unknown bytes are written first because the reverse writer produces its output back to
      // front.
      override fun encode(writer: ReverseProtoWriter, value: GrantStageAccessRequest) {
        writer.writeBytes(value.unknownFields)
        STRING.asRepeated().encodeWithTag(writer, 1, value.user_ids)
      }

      override fun decode(reader: ProtoReader): GrantStageAccessRequest {
        val user_ids = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> user_ids.add(STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GrantStageAccessRequest(
          user_ids = user_ids,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is cleared; the ids pass through unredacted.
      override fun redact(value: GrantStageAccessRequest): GrantStageAccessRequest = GrantStageAccessRequest(
        user_ids = value.user_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
