/*
 * Defines a small proto3 message holding three per-peer settings, plus its Wire adapter, and is
 * carried inside Peer as field 9. All three fields use implicit presence. An all-default instance
 * therefore encodes to zero bytes and decodes back equal to PeerFlags(). Decoding reads tags into
 * locals and builds the instance through the constructor, keeping unrecognized tags as
 * unknownFields.
 */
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

class PeerFlags(
  val presetName: String = "",
  val recorderType: String = "",
  val hiddenParticipant: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerFlags, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; new values come only from the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerFlags) return false
    // Retained unknown bytes count toward equality here and toward the hash below, so they affect
    // both.
    if (unknownFields != other.unknownFields) return false
    if (presetName != other.presetName) return false
    if (recorderType != other.recorderType) return false
    if (hiddenParticipant != other.hiddenParticipant) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = hashCode
    // A cached 0 means "not computed", so a hash that really is 0 is recomputed on each call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + presetName.hashCode()
      result = result * 37 + recorderType.hashCode()
      result = result * 37 + hiddenParticipant.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Every field is printed whatever its value, unlike the nullable fields in Peer.
    result += """preset_name=${sanitize(presetName)}"""
    result += """recorder_type=${sanitize(recorderType)}"""
    result += """hidden_participant=$hiddenParticipant"""
    return result.joinToString(prefix = "PeerFlags{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerFlags> = object : ProtoAdapter<PeerFlags>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerFlags::class, 
      "type.googleapis.com/socket.room.PeerFlags", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: PeerFlags): Int {
        var size = value.unknownFields.size
        if (value.presetName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.presetName)
        if (value.recorderType != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.recorderType)
        // hiddenParticipant = true adds 2 bytes: a one-byte key for tag 3 with varint wire type,
        // then the value 1.
        if (value.hiddenParticipant) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.hiddenParticipant)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerFlags) {
        if (value.presetName != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.presetName)
        if (value.recorderType != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.recorderType)
        if (value.hiddenParticipant) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.hiddenParticipant)
        // Unknown bytes go last so they survive re-encoding.
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: PeerFlags) {
        // Written back to front, unknown bytes first and then descending tags, so the result
        // matches the forward layout.
        writer.writeBytes(value.unknownFields)
        if (value.hiddenParticipant) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.hiddenParticipant)
        if (value.recorderType != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.recorderType)
        if (value.presetName != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.presetName)
      }

      public override fun decode(reader: ProtoReader): PeerFlags {
        var presetName: String = ""
        var recorderType: String = ""
        var hiddenParticipant: Boolean = false
        // A repeated tag overwrites the earlier value; tags other than 1 to 3 are kept in the
        // returned unknown bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> presetName = ProtoAdapter.STRING.decode(reader)
            2 -> recorderType = ProtoAdapter.STRING.decode(reader)
            3 -> hiddenParticipant = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerFlags(
          presetName = presetName,
          recorderType = recorderType,
          hiddenParticipant = hiddenParticipant,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields are dropped; the three fields are copied unchanged.
      override fun redact(`value`: PeerFlags): PeerFlags =
          PeerFlags(value.presetName, value.recorderType, value.hiddenParticipant, ByteString.EMPTY)
    }
  }
}
