/*
 * Wraps an event number with an optional message id and two opaque byte blobs, payload and
 * metadata, and converts it to and from protobuf bytes through the companion ADAPTER. An event of
 * 0 is treated as absent and is not encoded. Each nullable field is written whenever it is not
 * null, so an empty payload stays distinct from a missing one after a round trip. Tags the adapter
 * does not know are kept as unknown-field bytes and written again after the known fields.
 */
package socket

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize

class SocketMessage(
  val event: Int = 0,
  val messageId: String? = null,
  val payload: ByteString? = null,
  val metadata: ByteString? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SocketMessage, Nothing>(ADAPTER, unknownFields) {
  /**
   * Instances are built only through the constructor; calling newBuilder always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SocketMessage) return false
    if (unknownFields != other.unknownFields) return false
    if (event != other.event) return false
    if (messageId != other.messageId) return false
    if (payload != other.payload) return false
    if (metadata != other.metadata) return false
    return true
  }

  override fun hashCode(): Int {
    // the hash is cached in the base class; 0 means not yet computed
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The Int event is added as its own value rather than through hashCode.
      result = result * 37 + event
      result = result * 37 + (messageId?.hashCode() ?: 0)
      result = result * 37 + (payload?.hashCode() ?: 0)
      result = result * 37 + (metadata?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """event=$event"""
    if (messageId != null) result += """id=${sanitize(messageId)}"""
    // Byte fields print in okio's ByteString form, without going through sanitize as the id does.
    if (payload != null) result += """payload=$payload"""
    if (metadata != null) result += """metadata=$metadata"""
    return result.joinToString(prefix = "SocketMessage{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<SocketMessage> = object : ProtoAdapter<SocketMessage>(
      FieldEncoding.LENGTH_DELIMITED, 
      SocketMessage::class, 
      "type.googleapis.com/message.v1.SocketMessage", 
      Syntax.PROTO_3, 
      null, 
      "io/sampleco/sockrates/client/message.proto"
    ) {
      override fun encodedSize(`value`: SocketMessage): Int {
        var size = value.unknownFields.size
        // Worked size: event 5 costs a key byte 0x08 (field 1, varint) plus one value byte, 2 in
        // all; a negative event is sign-extended to ten value bytes.
        if (value.event != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.event)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.messageId)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(3, value.payload)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(4, value.metadata)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SocketMessage) {
        if (value.event != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.event)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.messageId)
        ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.payload)
        ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.metadata)
        writer.writeBytes(value.unknownFields)
      }

      // Writes the unknown fields first and tag 1 last because the reverse writer prepends, which
      // gives the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: SocketMessage) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.metadata)
        ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.payload)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.messageId)
        if (value.event != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.event)
      }

      override fun decode(reader: ProtoReader): SocketMessage {
        var event: Int = 0
        var messageId: String? = null
        var payload: ByteString? = null
        var metadata: ByteString? = null
        // A repeated tag overwrites the earlier value, so the last occurrence wins. Unmatched tags
        // are collected into the ByteString that forEachTag returns.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> event = ProtoAdapter.INT32.decode(reader)
            2 -> messageId = ProtoAdapter.STRING.decode(reader)
            3 -> payload = ProtoAdapter.BYTES.decode(reader)
            4 -> metadata = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SocketMessage(
          event = event,
          messageId = messageId,
          payload = payload,
          metadata = metadata,
          unknownFields = unknownFields
        )
      }

      // Keeps event, id, payload and metadata unchanged and drops only the unknown fields.
      override fun redact(`value`: SocketMessage): SocketMessage = SocketMessage(value.event,
          value.messageId, value.payload, value.metadata, ByteString.EMPTY)
    }
  }
}
