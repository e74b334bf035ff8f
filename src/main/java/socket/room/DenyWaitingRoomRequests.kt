/*
 * Protobuf message of the room schema that carries the user ids whose waiting room requests are
 * denied, as repeated strings in field 1. All wire work goes through ADAPTER: encodedSize sizes a
 * value, the forward and reverse encode methods write it, decode reads tags in a loop until the
 * message ends and keeps the ones it does not know in unknownFields, and redact copies a value
 * without those bytes. equals and hashCode take both the ids and the unknown bytes into account.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

class DenyWaitingRoomRequests(
  user_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DenyWaitingRoomRequests, Nothing>(ADAPTER, unknownFields) {
  /**
   * An immutable copy, so changes to the caller's list afterwards do not alter the message.
   */
  public val user_ids: List<String> = immutableCopyOf("user_ids", user_ids)

  /**
   * No builder exists; calling this always throws AssertionError.
   */
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DenyWaitingRoomRequests) return false
    if (unknownFields != other.unknownFields) return false
    if (user_ids != other.user_ids) return false
    return true
  }

  public override fun hashCode(): Int {
    // super.hashCode caches the hash; 0 means it has not been computed yet, so the first call
    // works it out and stores it.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + user_ids.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out, so the output is then just DenyWaitingRoomRequests{}.
    if (user_ids.isNotEmpty()) result += """user_ids=${sanitize(user_ids)}"""
    return result.joinToString(prefix = "DenyWaitingRoomRequests{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<DenyWaitingRoomRequests> = object :
        ProtoAdapter<DenyWaitingRoomRequests>(
      FieldEncoding.LENGTH_DELIMITED, 
      DenyWaitingRoomRequests::class, 
      "type.googleapis.com/socket.room.DenyWaitingRoomRequests", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      // For ["u1"] the ids cost a tag byte, a length byte and two data bytes, 4 in all, added to
      // the unknown bytes' length.
      public override fun encodedSize(`value`: DenyWaitingRoomRequests): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.user_ids)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: DenyWaitingRoomRequests) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.user_ids)
        writer.writeBytes(value.unknownFields)
      }

      // Back-to-front writing: the unknown bytes are written first so they end up after the ids,
      // as in the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: DenyWaitingRoomRequests) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.user_ids)
      }

      public override fun decode(reader: ProtoReader): DenyWaitingRoomRequests {
        val user_ids = mutableListOf<String>()
        // beginMessage marks the message's start; nextTag returns -1 at its end, and
        // endMessageAndGetUnknownFields then returns the bytes of every tag readUnknownField
        // passed over.
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            // Each tag-1 entry appends one id, keeping wire order and any duplicates.
            1 -> user_ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return DenyWaitingRoomRequests(
          user_ids = user_ids,
          unknownFields = unknownFields
        )
      }

      // Keeps all ids and clears only the unknown bytes.
      public override fun redact(`value`: DenyWaitingRoomRequests): DenyWaitingRoomRequests =
          DenyWaitingRoomRequests(
        user_ids = value.user_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
