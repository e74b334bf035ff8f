/*
 * Pairs an optional ChatMessage (tag 1) with a 64-bit unread count (tag 2). The adapter nests the
 * message through ChatMessage.ADAPTER and writes the count only when it is non-zero, so an
 * instance with no message and a count of 0 encodes to just its unknown bytes.
 */
package chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * message is null when tag 1 was absent, and unreadCount is 0 both when tag 2 was absent and when
 * it was sent as 0. The two cases cannot be told apart.
 */
class LatestMessageAndUnreadCount(
  val message: ChatMessage? = null,
  val unreadCount: Long = 0L,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LatestMessageAndUnreadCount, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LatestMessageAndUnreadCount) return false
    if (unknownFields != other.unknownFields) return false
    if (message != other.message) return false
    if (unreadCount != other.unreadCount) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null message adds 0 before the count is folded in.
      result = result * 37 + (message?.hashCode() ?: 0)
      result = result * 37 + unreadCount.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The message is printed only when present, while unread_count always appears, even when 0.
    if (message != null) result += """message=$message"""
    result += """unread_count=$unreadCount"""
    return result.joinToString(prefix = "LatestMessageAndUnreadCount{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<LatestMessageAndUnreadCount> = object : ProtoAdapter<LatestMessageAndUnreadCount>(
      FieldEncoding.LENGTH_DELIMITED, 
      LatestMessageAndUnreadCount::class, 
      "type.googleapis.com/socket.chat.LatestMessageAndUnreadCount", 
      Syntax.PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      override fun encodedSize(`value`: LatestMessageAndUnreadCount): Int {
        var size = value.unknownFields.size
        // A null message adds no bytes, because the Wire adapter skips null values when sizing and
        // encoding.
        size += ChatMessage.ADAPTER.encodedSizeWithTag(1, value.message)
        if (value.unreadCount != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.unreadCount)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: LatestMessageAndUnreadCount) {
        ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
        if (value.unreadCount != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.unreadCount)
        writer.writeBytes(value.unknownFields)
      }

      // Written back to front: unknown bytes first, then tag 2, then tag 1, so the finished buffer
      // reads tag 1, tag 2, unknown, the same as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: LatestMessageAndUnreadCount) {
        writer.writeBytes(value.unknownFields)
        if (value.unreadCount != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.unreadCount)
        ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
      }

      override fun decode(reader: ProtoReader): LatestMessageAndUnreadCount {
        var message: ChatMessage? = null
        var unreadCount: Long = 0L
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the later message replaces the earlier one rather
            // than being merged into it.
            1 -> message = ChatMessage.ADAPTER.decode(reader)
            2 -> unreadCount = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LatestMessageAndUnreadCount(
          message = message,
          unreadCount = unreadCount,
          unknownFields = unknownFields
        )
      }

      // The nested message is redacted through its own adapter when present, and null stays null.
      override fun redact(`value`: LatestMessageAndUnreadCount): LatestMessageAndUnreadCount = LatestMessageAndUnreadCount(
        message = value.message?.let(ChatMessage.ADAPTER::redact),
        unreadCount = value.unreadCount,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
