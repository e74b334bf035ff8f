/*
 * Defines a proto3 response that wraps one optional ChatMessage under tag 1, together with a
 * companion Wire ProtoAdapter. A null message is left out of size, encoding and toString, and it
 * decodes back to null when tag 1 is absent. The nested message is sized, written, read and
 * redacted by ChatMessage.ADAPTER. Unrecognized tags are kept as unknownFields and written back
 * out.
 */
package chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

class SendChatMessageToRoomResponse(
  val message: ChatMessage? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToRoomResponse, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToRoomResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (message != other.message) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null message adds 0 here, so an empty response hashes to the hash of its unknown bytes
      // alone.
      result = result * 37 + (message?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // When message is null, the output is just "SendChatMessageToRoomResponse{}".
    if (message != null) result += """message=$message"""
    return result.joinToString(prefix = "SendChatMessageToRoomResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<SendChatMessageToRoomResponse> = object :
        ProtoAdapter<SendChatMessageToRoomResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      SendChatMessageToRoomResponse::class, 
      "type.googleapis.com/socket.chat.SendChatMessageToRoomResponse", 
      PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      override fun encodedSize(`value`: SendChatMessageToRoomResponse): Int {
        var size = value.unknownFields.size
        // encodedSizeWithTag counts the tag, the length prefix and the nested message's own bytes.
        if (value.message != null) size += ChatMessage.ADAPTER.encodedSizeWithTag(1, value.message)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SendChatMessageToRoomResponse) {
        if (value.message != null) ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: SendChatMessageToRoomResponse) {
        // Unknown bytes are written first so that, because the writer fills in reverse, they end
        // up after tag 1.
        writer.writeBytes(value.unknownFields)
        if (value.message != null) ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToRoomResponse {
        var message: ChatMessage? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each occurrence of tag 1 replaces the earlier message rather than merging into it.
            1 -> message = ChatMessage.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToRoomResponse(
          message = message,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into the nested message through ChatMessage.ADAPTER.redact and clears
      // the unknown bytes.
      override fun redact(`value`: SendChatMessageToRoomResponse): SendChatMessageToRoomResponse = SendChatMessageToRoomResponse(
        message = value.message?.let(ChatMessage.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
