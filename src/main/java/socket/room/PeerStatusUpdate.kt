package socket.room

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize

/**
 * Message with two strings and an optional StageType. Every argument has a default, so an instance
 * built with no arguments is valid.
 */
class PeerStatusUpdate(
  peer_id: String = "",
  user_id: String = "",
  stage_type: StageType? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PeerStatusUpdate, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  val peerId: String = peer_id

  val userId: String = user_id

  val stageType: StageType? = stage_type

  /**
   * Equal only when unknownFields and all three fields match. A null stageType never equals a set
   * one.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    } else if (other !is PeerStatusUpdate) {
      return false
    } else if (unknownFields != other.unknownFields) {
      return false
    } else if (peerId != other.peerId) {
      return false
    } else if (userId != other.userId) {
      return false
    } else if (stageType != other.stageType) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    // super.hashCode caches the hash, and 0 means not yet computed. A hash that comes out as 0 is
    // therefore recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peerId.hashCode()
      result = result * 37 + userId.hashCode()
      result = result * 37 + (stageType?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """peer_id=${sanitize(peerId)}"""
    result += """user_id=${sanitize(userId)}"""
    if (stageType != null) result += """stage_type=$stageType"""
    return result.joinToString(prefix = "PeerStatusUpdate{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PeerStatusUpdate> = object : ProtoAdapter<PeerStatusUpdate>(
        FieldEncoding.LENGTH_DELIMITED, 
        PeerStatusUpdate::class, 
        "type.googleapis.com/socket.room.PeerStatusUpdate", 
        Syntax.PROTO_3, 
        null, 
        "socket/room.proto"
    ) {
      override fun decode(source: ProtoReader): PeerStatusUpdate {
        var peerId = ""
        var userId = ""
        var stageType: StageType? = null
        val token = source.beginMessage()
        // Reads until nextTag() returns -1. If a tag repeats, the last value read wins.
        while (true) {
          val tag = source.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> peerId = ProtoAdapter.STRING.decode(source)
            2 -> userId = ProtoAdapter.STRING.decode(source)
            3 -> try {
              stageType = StageType.ADAPTER.decode(source)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // An enum value this build does not know is kept as an unknown field.
              source.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> source.readUnknownField(tag)
          }
        }
        val unknownFields = source.endMessageAndGetUnknownFields(token)
        return PeerStatusUpdate(
            peer_id = peerId,
            user_id = userId,
            stage_type = stageType,
            unknownFields = unknownFields
        )
      }

      // Empty strings are not written, so a peerId of "" and an absent field 1 read back alike.
      // stageType is always handed to its adapter, even when null.
      override fun encode(writer: ProtoWriter, m: PeerStatusUpdate) {
        if (m.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, m.peerId)
        if (m.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, m.userId)
        StageType.ADAPTER.encodeWithTag(writer, 3, m.stageType)
        writer.writeBytes(m.unknownFields)
      }

      // Writes the same fields as encode(ProtoWriter), but in reverse order and with unknownFields
      // first. Keep the two in step.
      override fun encode(writer: ReverseProtoWriter, m: PeerStatusUpdate) {
        writer.writeBytes(m.unknownFields)
        StageType.ADAPTER.encodeWithTag(writer, 3, m.stageType)
        if (m.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, m.userId)
        if (m.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, m.peerId)
      }

      // Must skip exactly the fields that encode skips, or the size will not match the bytes written.
      override fun encodedSize(value: PeerStatusUpdate): Int {
        var size = value.unknownFields.size
        if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
        if (value.userId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId)
        size += StageType.ADAPTER.encodedSizeWithTag(3, value.stageType)
        return size
      }

      override fun redact(`value`: PeerStatusUpdate): PeerStatusUpdate =
          PeerStatusUpdate(value.peerId, value.userId, value.stageType, ByteString.EMPTY)
    }
  }
}
