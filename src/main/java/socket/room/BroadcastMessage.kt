/*
 * A Wire proto3 message, socket.room.BroadcastMessage. It carries a type string (tag 1), a byte
 * payload (tag 2), a scheduledAt int64 (tag 3) and repeated peer ids (tag 4). Scalar fields left
 * at their proto3 defaults (an empty string, empty bytes or 0) are not written, and decode
 * restores those defaults when a tag is missing. Tags the message does not know are kept as
 * unknown fields and written after the known ones. encodedSize and both encoders must cover the
 * same fields, or the length prefixes will not match the bytes written.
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

/**
 * The sender names the message type customType; receivers read it back as type.
 */
class BroadcastMessage(
  customType: String = "",
  val payload: ByteString = ByteString.EMPTY,
  val scheduledAt: Long = 0L,
  peerIds: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<BroadcastMessage, Nothing>(ADAPTER, unknownFields) {
  /**
   * The type value is stored under the name type, and equality, hashing, encoding and toString all
   * use that name.
   */
  val type: String = customType

  /**
   * Keeps an immutable copy, so later changes to the list passed in do not reach this message.
   */
  val peerIds: List<String> = immutableCopyOf("peer_ids", peerIds)

  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * Unknown bytes count toward equality, so two messages with the same known fields but different
   * unrecognised data are unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BroadcastMessage) return false
    if (unknownFields != other.unknownFields) return false
    if (type != other.type) return false
    if (payload != other.payload) return false
    if (scheduledAt != other.scheduledAt) return false
    if (peerIds != other.peerIds) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is cached after the first computation. It folds the fields in with a multiplier of
    // 37, in the same order that equals checks them.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + type.hashCode()
      result = result * 37 + payload.hashCode()
      result = result * 37 + scheduledAt.hashCode()
      result = result * 37 + peerIds.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // type, payload and scheduled_at are always listed, even at their defaults, while peer_ids
    // appears only when it is non-empty.
    result += """type=${sanitize(type)}"""
    result += """payload=$payload"""
    result += """scheduled_at=$scheduledAt"""
    if (peerIds.isNotEmpty()) result += """peer_ids=${sanitize(peerIds)}"""
    return result.joinToString(prefix = "BroadcastMessage{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<BroadcastMessage> = object : ProtoAdapter<BroadcastMessage>(
      FieldEncoding.LENGTH_DELIMITED, 
      BroadcastMessage::class, 
      "type.googleapis.com/socket.room.BroadcastMessage", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      override fun encodedSize(`value`: BroadcastMessage): Int {
        var size = value.unknownFields.size
        // This must match encode. For example, type "ab" adds 1 key byte, 1 length byte and 2 data
        // bytes, which is 4 bytes in total.
        if (value.type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.type)
        if (value.payload != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(2, value.payload)
        if (value.scheduledAt != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.scheduledAt)
        // No emptiness check is needed, because an empty repeated field adds 0 bytes.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.peerIds)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: BroadcastMessage) {
        // The forward writer emits tags in ascending order (1 to 4) and puts the unknown bytes
        // last.
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.payload)
        if (value.scheduledAt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.scheduledAt)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.peerIds)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: BroadcastMessage) {
        // The reverse writer builds the output from the back, so the steps run in the opposite
        // order: unknown bytes first and tag 1 last. This yields the same bytes as the forward
        // encoder.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.peerIds)
        if (value.scheduledAt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.scheduledAt)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.payload)
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
      }

      override fun decode(reader: ProtoReader): BroadcastMessage {
        // These are the proto3 defaults for tags that never arrive, the same values the encoders
        // leave out.
        var type: String = ""
        var payload: ByteString = ByteString.EMPTY
        var scheduledAt: Long = 0L
        val peerIds = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each decode overwrites the earlier one, so the last
            // value wins.
            1 -> type = ProtoAdapter.STRING.decode(reader)
            2 -> payload = ProtoAdapter.BYTES.decode(reader)
            3 -> scheduledAt = ProtoAdapter.INT64.decode(reader)
            // Ids are added in the order they arrive, and duplicates are kept.
            4 -> peerIds.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        // The decoded type goes back through the customType parameter.
        return BroadcastMessage(
          customType = type,
          payload = payload,
          scheduledAt = scheduledAt,
          peerIds = peerIds,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are cleared. All four known fields, including payload, are carried
      // over unchanged.
      override fun redact(`value`: BroadcastMessage): BroadcastMessage = BroadcastMessage(
        customType = value.type,
        payload = value.payload,
        scheduledAt = value.scheduledAt,
        peerIds = value.peerIds,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
