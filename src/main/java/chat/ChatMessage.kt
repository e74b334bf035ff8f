/*
 * Defines the protobuf chat message record and the Wire adapter that turns it into bytes and back.
 * The class holds eight fields plus any unknown field bytes it was decoded with. The companion
 * ADAPTER does the work: encodedSize, then one of the two encode methods, write the fields under
 * tags 1 to 8, and decode rebuilds an instance by reading tags in any order. equals, hashCode and
 * toString cover every field, so two decoded messages compare equal only when their unrecognised
 * bytes also match.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Defaults match proto3 zero values (0, empty string, empty list), so a field left at its default
 * is not written. error and channelId default to null and are written only when set.
 */
class ChatMessage(
  val type: Int = 0,
  val userId: String = "",
  val displayName: String = "",
  val payload: String = "",
  val timestamp: Long = 0L,
  peerIds: List<String> = emptyList(),
  val error: String? = null,
  val channelId: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ChatMessage, Nothing>(ADAPTER, unknownFields) {
  /**
   * Stored as an immutable copy, so later changes to the list the caller passed in do not reach
   * this message.
   */
  val peerIds: List<String> = immutableCopyOf("peer_ids", peerIds)

  /**
   * There is no builder, so instances are made through the constructor with named arguments.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ChatMessage) return false
    // Unknown bytes are compared first, so two messages with equal fields still differ if one was
    // decoded with extra, unrecognised tags.
    if (unknownFields != other.unknownFields) return false
    if (type != other.type) return false
    if (userId != other.userId) return false
    if (displayName != other.displayName) return false
    if (payload != other.payload) return false
    if (timestamp != other.timestamp) return false
    if (peerIds != other.peerIds) return false
    if (error != other.error) return false
    if (channelId != other.channelId) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The result is cached in the base class's hashCode field, where 0 means not yet computed. A
    // hash that happens to come out as 0 is worked out again on every call. Each field is folded
    // in as result * 37 + fieldHash, with null fields counting as 0.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + type
      result = result * 37 + userId.hashCode()
      result = result * 37 + displayName.hashCode()
      result = result * 37 + payload.hashCode()
      result = result * 37 + timestamp.hashCode()
      result = result * 37 + peerIds.hashCode()
      result = result * 37 + (error?.hashCode() ?: 0)
      result = result * 37 + (channelId?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """type=$type"""
    result += """user_id=${sanitize(userId)}"""
    result += """display_name=${sanitize(displayName)}"""
    result += """payload=${sanitize(payload)}"""
    result += """timestamp=$timestamp"""
    // The five scalar fields always print, even at their defaults. peer_ids prints only when
    // non-empty, and error and channel_id only when non-null. String values go through sanitize so
    // that their commas and braces cannot be mistaken for separators.
    if (peerIds.isNotEmpty()) result += """peer_ids=${sanitize(peerIds)}"""
    if (error != null) result += """error=${sanitize(error)}"""
    if (channelId != null) result += """channel_id=${sanitize(channelId)}"""
    return result.joinToString(prefix = "ChatMessage{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ChatMessage> = object : ProtoAdapter<ChatMessage>(
      FieldEncoding.LENGTH_DELIMITED, 
      ChatMessage::class, 
      "type.googleapis.com/socket.chat.ChatMessage", 
      Syntax.PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      // Must agree byte for byte with encode, because the writer sizes buffers from it. For
      // example, type = 3 adds 2 bytes (a one-byte key for tag 1 plus a one-byte varint), and
      // userId "abc" adds 5 (key, length 3, three bytes). A negative type or timestamp costs a
      // 10-byte varint.
      override fun encodedSize(`value`: ChatMessage): Int {
        var size = value.unknownFields.size
        if (value.type != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.type)
        if (value.userId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId)
        if (value.displayName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.displayName)
        if (value.payload != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.payload)
        if (value.timestamp != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.timestamp)
        // An empty peerIds list and a null error or channelId add nothing, because the Wire
        // adapters skip empty lists and null values themselves.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.peerIds)
        size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.error)
        size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.channelId)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ChatMessage) {
        if (value.type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type)
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.payload)
        if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.timestamp)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.peerIds)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.error)
        ProtoAdapter.STRING.encodeWithTag(writer, 8, value.channelId)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end, so the fields are written in reverse tag
      // order with the unknown bytes first. The finished bytes then come out in the same order as
      // the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: ChatMessage) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 8, value.channelId)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.error)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.peerIds)
        if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.timestamp)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.payload)
        if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type)
      }

      override fun decode(reader: ProtoReader): ChatMessage {
        var type: Int = 0
        var userId: String = ""
        var displayName: String = ""
        var payload: String = ""
        var timestamp: Long = 0L
        val peerIds = mutableListOf<String>()
        var error: String? = null
        var channelId: String? = null
        // forEachTag hands over each tag in turn and returns the bytes of tags not handled here. A
        // scalar tag that appears twice keeps its last value, and each tag-6 entry adds one peer
        // id.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> type = ProtoAdapter.INT32.decode(reader)
            2 -> userId = ProtoAdapter.STRING.decode(reader)
            3 -> displayName = ProtoAdapter.STRING.decode(reader)
            4 -> payload = ProtoAdapter.STRING.decode(reader)
            5 -> timestamp = ProtoAdapter.INT64.decode(reader)
            6 -> peerIds.add(ProtoAdapter.STRING.decode(reader))
            7 -> error = ProtoAdapter.STRING.decode(reader)
            8 -> channelId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ChatMessage(
          type = type,
          userId = userId,
          displayName = displayName,
          payload = payload,
          timestamp = timestamp,
          peerIds = peerIds,
          error = error,
          channelId = channelId,
          unknownFields = unknownFields
        )
      }

      // Returns a copy with every field carried over unchanged and the unknown bytes dropped.
      override fun redact(`value`: ChatMessage): ChatMessage = ChatMessage(
        type = value.type,
        userId = value.userId,
        displayName = value.displayName,
        payload = value.payload,
        timestamp = value.timestamp,
        peerIds = value.peerIds,
        error = value.error,
        channelId = value.channelId,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
