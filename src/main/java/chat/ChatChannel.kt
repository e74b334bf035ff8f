/*
 * Protobuf message for a chat channel built on Wire, with immutable fields, a cached hashCode and
 * a companion ADAPTER that sizes, encodes, decodes and redacts it. Encoding follows proto3: id,
 * name, createdAt and lastUpdated are left out at their defaults, and visibility,
 * latestMessageAndUnreadCount and topic are written only when non-null. Tags the decoder does not
 * know are kept in unknownFields and written back on encode.
 */
package chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * The defaults match the proto3 zero values, so a decoded message with an absent field equals one
 * holding "" or 0 there.
 */
class ChatChannel(
  val id: String = "",
  val name: String = "",
  val createdAt: Long = 0L,
  val visibility: String? = null,
  val lastUpdated: Long = 0L,
  val latestMessageAndUnreadCount: LatestMessageAndUnreadCount? = null,
  val topic: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ChatChannel, Nothing>(ADAPTER, unknownFields) {
  /**
   * Nothing as the builder type means there is no builder; copy a message by calling the
   * constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ChatChannel) return false
    // unknownFields count, so two channels equal in every known field but with different unknown
    // bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (id != other.id) return false
    if (name != other.name) return false
    if (createdAt != other.createdAt) return false
    if (visibility != other.visibility) return false
    if (lastUpdated != other.lastUpdated) return false
    if (latestMessageAndUnreadCount != other.latestMessageAndUnreadCount) return false
    if (topic != other.topic) return false
    return true
  }

  override fun hashCode(): Int {
    // super.hashCode caches the result, with 0 meaning not yet computed, so a value that works out
    // to 0 is computed again on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + id.hashCode()
      result = result * 37 + name.hashCode()
      result = result * 37 + createdAt.hashCode()
      result = result * 37 + (visibility?.hashCode() ?: 0)
      result = result * 37 + lastUpdated.hashCode()
      result = result * 37 + (latestMessageAndUnreadCount?.hashCode() ?: 0)
      result = result * 37 + (topic?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """id=${sanitize(id)}"""
    result += """name=${sanitize(name)}"""
    result += """created_at=$createdAt"""
    // Null optional fields are left out of the text, and the names follow the proto's snake_case.
    if (visibility != null) result += """visibility=${sanitize(visibility)}"""
    result += """last_updated=$lastUpdated"""
    if (latestMessageAndUnreadCount != null) result += """latest_message_and_unread_count=$latestMessageAndUnreadCount"""
    if (topic != null) result += """topic=${sanitize(topic)}"""
    return result.joinToString(prefix = "ChatChannel{", separator = ", ", postfix = "}")
  }

  companion object {
    /**
     * The encoding is length-delimited because the message is written with a length prefix when
     * nested; the type URL and socket/chat.proto name its proto definition.
     */
    val ADAPTER: ProtoAdapter<ChatChannel> = object : ProtoAdapter<ChatChannel>(
      FieldEncoding.LENGTH_DELIMITED, 
      ChatChannel::class, 
      "type.googleapis.com/socket.chat.ChatChannel", 
      Syntax.PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      // Must give exactly the byte count encode writes, since that size is used for length
      // prefixes; for ChatChannel(id = "a") it is 1 tag byte, 1 length byte and 1 data byte, 3 in
      // all.
      override fun encodedSize(`value`: ChatChannel): Int {
        var size = value.unknownFields.size
        if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
        if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
        if (value.createdAt != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.createdAt)
        // encodedSizeWithTag counts nothing for a null value, so unlike the defaulted fields these
        // need no check.
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.visibility)
        if (value.lastUpdated != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.lastUpdated)
        size += LatestMessageAndUnreadCount.ADAPTER.encodedSizeWithTag(6, value.latestMessageAndUnreadCount)
        size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.topic)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ChatChannel) {
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.createdAt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.createdAt)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.visibility)
        if (value.lastUpdated != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.lastUpdated)
        LatestMessageAndUnreadCount.ADAPTER.encodeWithTag(writer, 6, value.latestMessageAndUnreadCount)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.topic)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills the buffer from the end, so fields go in descending tag order
      // with unknownFields first, giving the same bytes as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: ChatChannel) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.topic)
        LatestMessageAndUnreadCount.ADAPTER.encodeWithTag(writer, 6, value.latestMessageAndUnreadCount)
        if (value.lastUpdated != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.lastUpdated)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.visibility)
        if (value.createdAt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.createdAt)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
      }

      override fun decode(reader: ProtoReader): ChatChannel {
        var id: String = ""
        var name: String = ""
        var createdAt: Long = 0L
        var visibility: String? = null
        var lastUpdated: Long = 0L
        var latestMessageAndUnreadCount: LatestMessageAndUnreadCount? = null
        var topic: String? = null
        // forEachTag returns the bytes of every field read with readUnknownField; a tag seen twice
        // keeps its last value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> id = ProtoAdapter.STRING.decode(reader)
            2 -> name = ProtoAdapter.STRING.decode(reader)
            3 -> createdAt = ProtoAdapter.INT64.decode(reader)
            4 -> visibility = ProtoAdapter.STRING.decode(reader)
            5 -> lastUpdated = ProtoAdapter.INT64.decode(reader)
            6 -> latestMessageAndUnreadCount = LatestMessageAndUnreadCount.ADAPTER.decode(reader)
            7 -> topic = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ChatChannel(
          id = id,
          name = name,
          createdAt = createdAt,
          visibility = visibility,
          lastUpdated = lastUpdated,
          latestMessageAndUnreadCount = latestMessageAndUnreadCount,
          topic = topic,
          unknownFields = unknownFields
        )
      }

      // Copies every field as is, redacts the nested message through its own adapter and drops
      // unknownFields.
      override fun redact(`value`: ChatChannel): ChatChannel = ChatChannel(
        id = value.id,
        name = value.name,
        createdAt = value.createdAt,
        visibility = value.visibility,
        lastUpdated = value.lastUpdated,
        latestMessageAndUnreadCount = value.latestMessageAndUnreadCount?.let(LatestMessageAndUnreadCount.ADAPTER::redact),
        topic = value.topic,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
