/*
 * Wraps at most one ChatMessage under tag 1. The adapter hands all sizing, encoding and decoding
 * of that message to ChatMessage.ADAPTER and keeps other tags as unknown bytes. A null message
 * writes nothing, so decoding an empty buffer gives a response whose message is null.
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
 * message stays null unless tag 1 was present in the decoded bytes.
 */
class SendChatMessageToPeersResponse(
  val message: ChatMessage? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToPeersResponse, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToPeersResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (message != other.message) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Only the unknown bytes' hash and the message's hash feed the result, with a null message
      // counting as 0.
      result = result * 37 + (message?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // With no message the output is just SendChatMessageToPeersResponse{}.
    if (message != null) result += """message=$message"""
    return result.joinToString(prefix = "SendChatMessageToPeersResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<SendChatMessageToPeersResponse> = object : ProtoAdapter<SendChatMessageToPeersResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      SendChatMessageToPeersResponse::class, 
      "type.googleapis.com/socket.chat.SendChatMessageToPeersResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      override fun encodedSize(`value`: SendChatMessageToPeersResponse): Int {
        var size = value.unknownFields.size
        // When message is null, ChatMessage.ADAPTER.encodedSizeWithTag adds 0. Otherwise it adds
        // the tag key, a length varint and the message's own encoded size.
        size += ChatMessage.ADAPTER.encodedSizeWithTag(1, value.message)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SendChatMessageToPeersResponse) {
        ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
        writer.writeBytes(value.unknownFields)
      }

      // Unknown bytes go first because the reverse writer prepends, leaving them after tag 1 in
      // the final buffer.
      override fun encode(writer: ReverseProtoWriter, `value`: SendChatMessageToPeersResponse) {
        writer.writeBytes(value.unknownFields)
        ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToPeersResponse {
        var message: ChatMessage? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 replaces the earlier message instead of merging with it.
            1 -> message = ChatMessage.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToPeersResponse(
          message = message,
          unknownFields = unknownFields
        )
      }

      // Redaction is delegated to ChatMessage.ADAPTER for the nested message, and this wrapper's
      // unknown bytes are cleared.
      override fun redact(`value`: SendChatMessageToPeersResponse): SendChatMessageToPeersResponse = SendChatMessageToPeersResponse(
        message = value.message?.let(ChatMessage.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
