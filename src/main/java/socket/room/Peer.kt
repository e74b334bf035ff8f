/*
 * Defines an immutable proto3 message describing one participant, with a Wire ProtoAdapter in its
 * companion that sizes, writes, reads and redacts it. Values are built only through the
 * constructor with named arguments. Decode collects each field into local variables and then calls
 * that constructor, keeping unrecognized tags in unknownFields. The size, forward-encode and
 * reverse-encode paths must agree field by field, because a nested Peer's length prefix is taken
 * from encodedSize before its bytes are written. The nested flags value is handled by
 * PeerFlags.ADAPTER, and PeerInfoResponse in turn hands its peer to this adapter.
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

/**
 * Fields 1 to 3 and 8 use proto3 implicit presence, so their defaults ("" and false) look the same
 * as absent on the wire; the nullable fields keep null as a separate "not set" state.
 */
class Peer(
  val peerId: String = "",
  val userId: String = "",
  val displayName: String = "",
  val stageType: StageType? = null,
  val customParticipantId: String? = null,
  val presetId: String? = null,
  val displayPictureUrl: String? = null,
  val waitlisted: Boolean = false,
  val flags: PeerFlags? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Peer, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; a copy with changed fields has to be made by calling the constructor again.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Peer) return false
    // Unknown fields take part in equality, so two peers with identical known fields but different
    // retained unknown bytes are unequal.
    if (unknownFields != other.unknownFields) return false
    if (peerId != other.peerId) return false
    if (userId != other.userId) return false
    if (displayName != other.displayName) return false
    if (stageType != other.stageType) return false
    if (customParticipantId != other.customParticipantId) return false
    if (presetId != other.presetId) return false
    if (displayPictureUrl != other.displayPictureUrl) return false
    if (waitlisted != other.waitlisted) return false
    if (flags != other.flags) return false
    return true
  }

  public override fun hashCode(): Int {
    // Reuses the value cached in the inherited hashCode field; 0 means not yet computed, so a hash
    // that happens to come out as 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peerId.hashCode()
      result = result * 37 + userId.hashCode()
      result = result * 37 + displayName.hashCode()
      // A null field contributes 0, so its step is just result * 37.
      result = result * 37 + (stageType?.hashCode() ?: 0)
      result = result * 37 + (customParticipantId?.hashCode() ?: 0)
      result = result * 37 + (presetId?.hashCode() ?: 0)
      result = result * 37 + (displayPictureUrl?.hashCode() ?: 0)
      result = result * 37 + waitlisted.hashCode()
      result = result * 37 + (flags?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Implicit-presence fields are always printed, even when empty, while the nullable ones below
    // appear only when set.
    result += """peer_id=${sanitize(peerId)}"""
    result += """user_id=${sanitize(userId)}"""
    result += """display_name=${sanitize(displayName)}"""
    if (stageType != null) result += """stage_type=$stageType"""
    if (customParticipantId != null) result +=
        """custom_participant_id=${sanitize(customParticipantId)}"""
    if (presetId != null) result += """preset_id=${sanitize(presetId)}"""
    if (displayPictureUrl != null) result += """display_picture_url=${sanitize(displayPictureUrl)}"""
    result += """waitlisted=$waitlisted"""
    if (flags != null) result += """flags=$flags"""
    return result.joinToString(prefix = "Peer{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<Peer> = object : ProtoAdapter<Peer>(
      FieldEncoding.LENGTH_DELIMITED, 
      Peer::class, 
      "type.googleapis.com/socket.room.Peer", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: Peer): Int {
        var size = value.unknownFields.size
        // Defaults are skipped to match encode: an empty peerId adds nothing, while peerId "ab"
        // adds 4 bytes (one key byte, one length byte, two data bytes).
        if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
        if (value.userId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId)
        if (value.displayName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.displayName)
        size += StageType.ADAPTER.encodedSizeWithTag(4, value.stageType)
        // Fields 5 to 7 have no empty-string check, so a non-null "" is still counted and written,
        // keeping it distinct from null; a null value adds nothing.
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.customParticipantId)
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.presetId)
        size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.displayPictureUrl)
        if (value.waitlisted) size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.waitlisted)
        if (value.flags != null) size += PeerFlags.ADAPTER.encodedSizeWithTag(9, value.flags)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: Peer) {
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
        StageType.ADAPTER.encodeWithTag(writer, 4, value.stageType)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.customParticipantId)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.presetId)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.displayPictureUrl)
        if (value.waitlisted) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.waitlisted)
        if (value.flags != null) PeerFlags.ADAPTER.encodeWithTag(writer, 9, value.flags)
        // Unknown fields are appended after the known ones, so data this code does not recognize
        // survives a decode and re-encode.
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: Peer) {
        // Writes back to front, unknown bytes first and then tags in descending order, so the
        // finished buffer has the same ascending-tag layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.flags != null) PeerFlags.ADAPTER.encodeWithTag(writer, 9, value.flags)
        if (value.waitlisted) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.waitlisted)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.displayPictureUrl)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.presetId)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.customParticipantId)
        StageType.ADAPTER.encodeWithTag(writer, 4, value.stageType)
        if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
      }

      public override fun decode(reader: ProtoReader): Peer {
        var peerId: String = ""
        var userId: String = ""
        var displayName: String = ""
        var stageType: StageType? = null
        var customParticipantId: String? = null
        var presetId: String? = null
        var displayPictureUrl: String? = null
        var waitlisted: Boolean = false
        var flags: PeerFlags? = null
        // Each matching tag overwrites the variable, so when a tag repeats the last value wins;
        // for flags this replaces an earlier value rather than merging with it.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peerId = ProtoAdapter.STRING.decode(reader)
            2 -> userId = ProtoAdapter.STRING.decode(reader)
            3 -> displayName = ProtoAdapter.STRING.decode(reader)
            // An unrecognized enum value is kept as an unknown varint field.
            4 -> try {
              stageType = StageType.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            5 -> customParticipantId = ProtoAdapter.STRING.decode(reader)
            6 -> presetId = ProtoAdapter.STRING.decode(reader)
            7 -> displayPictureUrl = ProtoAdapter.STRING.decode(reader)
            8 -> waitlisted = ProtoAdapter.BOOL.decode(reader)
            9 -> flags = PeerFlags.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Fields missing from the input keep the defaults set above.
        return Peer(
          peerId = peerId,
          userId = userId,
          displayName = displayName,
          stageType = stageType,
          customParticipantId = customParticipantId,
          presetId = presetId,
          displayPictureUrl = displayPictureUrl,
          waitlisted = waitlisted,
          flags = flags,
          unknownFields = unknownFields
        )
      }

      // Drops unknown fields at this level and redacts the nested flags; every other field is
      // copied unchanged.
      override fun redact(`value`: Peer): Peer =
          Peer(value.peerId, value.userId, value.displayName, value.stageType,
          value.customParticipantId, value.presetId, value.displayPictureUrl, value.waitlisted,
          value.flags?.let(PeerFlags.ADAPTER::redact), ByteString.EMPTY)
    }
  }
}
