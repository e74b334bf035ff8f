/*
 * Defines the immutable proto3 message a peer sends to join a room: display name, prejoined flag,
 * room UUID, meeting id, preset bytes, user and organization ids, and an optional GeoLocation. The
 * companion ADAPTER sizes, encodes (forward and reverse) and decodes it in tag order 1 to 8,
 * keeping unrecognised tags in unknownFields so they are written back. Only prejoined and roomUuid
 * are non-null with proto3 defaults. The other fields are nullable, so their presence depends on
 * null rather than on value.
 */
package media.edge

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
 * roomUuid defaults to an empty string and prejoined to false. Both are treated as unset on the
 * wire, so a request built without them decodes back to the same defaults.
 */
class PeerJoinRequest(
    public val displayName: String? = null,
    public val prejoined: Boolean = false,
    public val roomUuid: String = "",
    public val meetingId: String? = null,
    public val preset: ByteString? = null,
    public val userId: String? = null,
    public val organizationId: String? = null,
    public val location: GeoLocation? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PeerJoinRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * This type has no builder; a Java caller that reaches this method gets an AssertionError, so
   * use copy instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError()

  /**
   * The comparison goes field by field, and preset uses ByteString equality, so equal bytes in
   * different instances match. Differing unknownFields make two otherwise identical requests
   * unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (displayName != other.displayName) return false
    if (prejoined != other.prejoined) return false
    if (roomUuid != other.roomUuid) return false
    if (meetingId != other.meetingId) return false
    if (preset != other.preset) return false
    if (userId != other.userId) return false
    if (organizationId != other.organizationId) return false
    if (location != other.location) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, with 0 meaning "not computed". Null
   * fields add 0, so a null meetingId and a meetingId whose hash is 0 contribute the same amount.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (displayName?.hashCode() ?: 0)
      result = result * 37 + prejoined.hashCode()
      result = result * 37 + roomUuid.hashCode()
      result = result * 37 + (meetingId?.hashCode() ?: 0)
      result = result * 37 + (preset?.hashCode() ?: 0)
      result = result * 37 + (userId?.hashCode() ?: 0)
      result = result * 37 + (organizationId?.hashCode() ?: 0)
      result = result * 37 + (location?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  /**
   * The string ids go through sanitize, while preset and location are printed by their own
   * toString. prejoined and room_uuid always appear; the nullable fields appear only when set.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (displayName != null) result += """display_name=${sanitize(displayName)}"""
    result += """prejoined=$prejoined"""
    result += """room_uuid=${sanitize(roomUuid)}"""
    if (meetingId != null) result += """meeting_id=${sanitize(meetingId)}"""
    if (preset != null) result += """preset=$preset"""
    if (userId != null) result += """user_id=${sanitize(userId)}"""
    if (organizationId != null) result += """organization_id=${sanitize(organizationId)}"""
    if (location != null) result += """location=$location"""
    return result.joinToString(prefix = "PeerJoinRequest{", separator = ", ", postfix = "}")
  }

  /**
   * Any argument left out keeps its current value. unknownFields is carried over too, so a copy
   * re-encodes the same unrecognised bytes.
   */
  public fun copy(
    displayName: String? = this.displayName,
    prejoined: Boolean = this.prejoined,
    roomUuid: String = this.roomUuid,
    meetingId: String? = this.meetingId,
    preset: ByteString? = this.preset,
    userId: String? = this.userId,
    organizationId: String? = this.organizationId,
    location: GeoLocation? = this.location,
    unknownFields: ByteString = this.unknownFields
  ): PeerJoinRequest = PeerJoinRequest(displayName, prejoined, roomUuid, meetingId, preset, userId,
      organizationId, location, unknownFields)

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerJoinRequest> = object : ProtoAdapter<PeerJoinRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinRequest::class, 
      "type.googleapis.com/media.edge.PeerJoinRequest",
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // Only prejoined and roomUuid are tested against their defaults. The nullable fields go to
      // the adapter without a check, and both encode overloads must keep this same split.
      public override fun encodedSize(`value`: PeerJoinRequest): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.displayName)
        // A true flag costs 2 bytes: the key byte 16 (2 shl 3) and the varint 1.
        if (value.prejoined != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2,
            value.prejoined)
        // For example, roomUuid "abc" adds 5 bytes: key 26 (3 shl 3 or 2), the length 3, then the
        // three characters.
        if (value.roomUuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.roomUuid)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.meetingId)
        // preset is written as raw bytes without its contents being inspected.
        size += ProtoAdapter.BYTES.encodedSizeWithTag(5, value.preset)
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.userId)
        size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.organizationId)
        size += GeoLocation.ADAPTER.encodedSizeWithTag(8, value.location)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerJoinRequest) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.displayName)
        if (value.prejoined != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.prejoined)
        if (value.roomUuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.roomUuid)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.meetingId)
        ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.preset)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.userId)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.organizationId)
        GeoLocation.ADAPTER.encodeWithTag(writer, 8, value.location)
        // Unrecognised fields read at decode time are appended after tag 8.
        writer.writeBytes(value.unknownFields)
      }

      // Mirrors the forward encoder in reverse, with unknown fields first and then tags 8 down to
      // 1, because the reverse writer prepends. The finished bytes match encode(ProtoWriter).
      public override fun encode(writer: ReverseProtoWriter, `value`: PeerJoinRequest) {
        writer.writeBytes(value.unknownFields)
        GeoLocation.ADAPTER.encodeWithTag(writer, 8, value.location)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.organizationId)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.userId)
        ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.preset)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.meetingId)
        if (value.roomUuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.roomUuid)
        if (value.prejoined != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2,
            value.prejoined)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.displayName)
      }

      // The locals start at the same defaults as the constructor, so absent tags leave null, false
      // or an empty roomUuid. A tag seen twice keeps its last value. A roomUuid sent explicitly as
      // empty cannot be told apart from one never sent.
      public override fun decode(reader: ProtoReader): PeerJoinRequest {
        var displayName: String? = null
        var prejoined: Boolean = false
        var roomUuid: String = ""
        var meetingId: String? = null
        var preset: ByteString? = null
        var userId: String? = null
        var organizationId: String? = null
        var location: GeoLocation? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> displayName = ProtoAdapter.STRING.decode(reader)
            2 -> prejoined = ProtoAdapter.BOOL.decode(reader)
            3 -> roomUuid = ProtoAdapter.STRING.decode(reader)
            4 -> meetingId = ProtoAdapter.STRING.decode(reader)
            5 -> preset = ProtoAdapter.BYTES.decode(reader)
            6 -> userId = ProtoAdapter.STRING.decode(reader)
            7 -> organizationId = ProtoAdapter.STRING.decode(reader)
            // The nested location is decoded by GeoLocation's adapter from its length-delimited
            // bytes.
            8 -> location = GeoLocation.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerJoinRequest(
          displayName = displayName,
          prejoined = prejoined,
          roomUuid = roomUuid,
          meetingId = meetingId,
          preset = preset,
          userId = userId,
          organizationId = organizationId,
          location = location,
          unknownFields = unknownFields
        )
      }

      // Only the nested location is passed through its adapter's redact, and unknown bytes are
      // dropped. The display name, ids and preset stay unchanged in the redacted copy.
      public override fun redact(`value`: PeerJoinRequest): PeerJoinRequest = value.copy(
        location = value.location?.let(GeoLocation.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
