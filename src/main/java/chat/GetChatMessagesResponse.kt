/*
 * Carries a list of ChatMessage records as repeated tag 1. The adapter delegates each element to
 * ChatMessage.ADAPTER for sizing, encoding and decoding, and keeps unrecognised tags as raw bytes
 * that are written back unchanged. Order matters only within the list: decode appends messages in
 * the order they arrive.
 */
package chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

class GetChatMessagesResponse(
  messages: List<ChatMessage> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetChatMessagesResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Immutable copy of the given messages, taken once at construction.
   */
  val messages: List<ChatMessage> = immutableCopyOf("messages", messages)

  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetChatMessagesResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (messages != other.messages) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The hash is the unknown bytes' hash times 37 plus the list hash. The list hash depends on
      // each ChatMessage.hashCode, so element order changes it.
      result = result * 37 + messages.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list prints as GetChatMessagesResponse{} with no field named.
    if (messages.isNotEmpty()) result += """messages=$messages"""
    return result.joinToString(prefix = "GetChatMessagesResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GetChatMessagesResponse> = object : ProtoAdapter<GetChatMessagesResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetChatMessagesResponse::class, 
      "type.googleapis.com/socket.chat.GetChatMessagesResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      override fun encodedSize(`value`: GetChatMessagesResponse): Int {
        var size = value.unknownFields.size
        // For example, two messages of 5 and 130 bytes cost (1 + 1 + 5) + (1 + 2 + 130) = 140
        // bytes, because a length of 130 needs a two-byte varint.
        size += ChatMessage.ADAPTER.asRepeated().encodedSizeWithTag(1, value.messages)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetChatMessagesResponse) {
        ChatMessage.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messages)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: GetChatMessagesResponse) {
        writer.writeBytes(value.unknownFields)
        ChatMessage.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messages)
      }

      override fun decode(reader: ProtoReader): GetChatMessagesResponse {
        val messages = mutableListOf<ChatMessage>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 entry becomes one decoded ChatMessage added to the end of the list.
            1 -> messages.add(ChatMessage.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetChatMessagesResponse(
          messages = messages,
          unknownFields = unknownFields
        )
      }

      // Redaction goes element by element through ChatMessage.ADAPTER.redact. That keeps each
      // message's fields and drops only its unknown bytes, and this wrapper drops its own unknown
      // bytes as well.
      override fun redact(`value`: GetChatMessagesResponse): GetChatMessagesResponse = GetChatMessagesResponse(
        messages = value.messages.redactElements(ChatMessage.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
