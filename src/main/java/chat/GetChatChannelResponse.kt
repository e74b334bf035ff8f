/*
 * Wraps a list of ChatChannel records under a single repeated tag 1. The Wire adapter encodes each
 * element through ChatChannel.ADAPTER and decodes it the same way, appending channels in the order
 * they appear on the wire. Any other tag is kept as unknown bytes, written back after the list in
 * forward encoding and before it in reverse encoding.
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

class GetChatChannelResponse(
  chatChannels: List<ChatChannel> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetChatChannelResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Kept as an immutable copy of the list passed in, so the response's contents cannot change
   * after it is built.
   */
  val chatChannels: List<ChatChannel> = immutableCopyOf("chat_channels", chatChannels)

  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetChatChannelResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (chatChannels != other.chatChannels) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // Computed once and cached in the base class's field. A value of 0 counts as not cached, so a
    // result of exactly 0 is recomputed on each call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + chatChannels.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The list is left out entirely when empty, giving just GetChatChannelResponse{}. Otherwise
    // each channel prints through its own toString.
    if (chatChannels.isNotEmpty()) result += """chat_channels=$chatChannels"""
    return result.joinToString(prefix = "GetChatChannelResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GetChatChannelResponse> = object : ProtoAdapter<GetChatChannelResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetChatChannelResponse::class, 
      "type.googleapis.com/socket.chat.GetChatChannelResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      override fun encodedSize(`value`: GetChatChannelResponse): Int {
        var size = value.unknownFields.size
        // An empty list adds no bytes. Each channel costs its tag key plus a length prefix plus
        // the size ChatChannel.ADAPTER reports for it.
        size += ChatChannel.ADAPTER.asRepeated().encodedSizeWithTag(1, value.chatChannels)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetChatChannelResponse) {
        ChatChannel.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.chatChannels)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: GetChatChannelResponse) {
        writer.writeBytes(value.unknownFields)
        ChatChannel.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.chatChannels)
      }

      override fun decode(reader: ProtoReader): GetChatChannelResponse {
        val chatChannels = mutableListOf<ChatChannel>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Every occurrence of tag 1 is one length-delimited channel, decoded on its own and
            // appended, so the wire order is kept.
            1 -> chatChannels.add(ChatChannel.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetChatChannelResponse(
          chatChannels = chatChannels,
          unknownFields = unknownFields
        )
      }

      // Each channel is passed through ChatChannel.ADAPTER.redact, so whatever that adapter hides
      // is hidden here too, and the unknown bytes are dropped.
      override fun redact(`value`: GetChatChannelResponse): GetChatChannelResponse = GetChatChannelResponse(
        chatChannels = value.chatChannels.redactElements(ChatChannel.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
