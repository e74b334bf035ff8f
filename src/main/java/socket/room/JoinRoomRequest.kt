/*
 * Describes a request to join a room: an optional Peer, the room_uuid, an optional organisation, a
 * hive flag, preset bytes and a timestamp, plus a list of Capabilities. ADAPTER converts it to and
 * from protobuf bytes. Nullable fields are written only when set, and room_uuid only when
 * non-empty, so decode restores null or "" for anything absent. Field number 2 has no property, so
 * a tag 2 on the wire ends up in unknownFields. copy builds a changed instance, and redact uses it
 * to clear the peer data and the unknown bytes.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

class JoinRoomRequest(
  peer: Peer? = null,
  room_uuid: String = "",
  organizationId: String? = null,
  useHive: Boolean? = null,
  preset: ByteString? = null,
  capabilities: List<Capabilities> = listOf(),
  timestamp: Long? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<JoinRoomRequest, Nothing>(ADAPTER, unknownFields) {
  val peer: Peer? = peer

  /**
   * Defaults to "", the proto3 default, which the adapter treats as absent and never writes.
   */
  val room_uuid: String = room_uuid

  val organizationId: String? = organizationId

  val useHive: Boolean? = useHive

  val preset: ByteString? = preset

  /**
   * Stored as an immutable copy of the argument, so later changes to the caller's list do not show
   * here.
   */
  val capabilities: List<Capabilities> = immutableCopyOf("capabilities", capabilities)

  val timestamp: Long? = timestamp

  // This message has no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is JoinRoomRequest) return false
    return unknownFields == other.unknownFields &&
        peer == other.peer &&
        room_uuid == other.room_uuid &&
        organizationId == other.organizationId &&
        useHive == other.useHive &&
        preset == other.preset &&
        capabilities == other.capabilities &&
        timestamp == other.timestamp
  }

  /**
   * A null field adds 0 before the next multiply by 37. The result feeds the cached value, which
   * is recomputed only while the cache holds zero.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result != 0) return result
    result = unknownFields.hashCode()
    result = result * 37 + (peer?.hashCode() ?: 0)
    result = result * 37 + room_uuid.hashCode()
    result = result * 37 + (organizationId?.hashCode() ?: 0)
    result = result * 37 + (useHive?.hashCode() ?: 0)
    result = result * 37 + (preset?.hashCode() ?: 0)
    result = result * 37 + capabilities.hashCode()
    result = result * 37 + (timestamp?.hashCode() ?: 0)
    hashCode = result
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (peer != null) result += """peer=$peer"""
    // room_uuid is always printed, even when empty, while null fields and an empty capabilities
    // list are left out. The printed keys use names such as organization_id and use_hive rather
    // than the property names.
    result += """room_uuid=${sanitize(room_uuid)}"""
    if (organizationId != null) result += """organization_id=${sanitize(organizationId)}"""
    if (useHive != null) result += """use_hive=$useHive"""
    if (preset != null) result += """preset=$preset"""
    if (capabilities.isNotEmpty()) result += """capabilities=$capabilities"""
    if (timestamp != null) result += """timestamp=$timestamp"""
    return result.joinToString(prefix = "JoinRoomRequest{", separator = ", ", postfix = "}")
  }

  /**
   * Arguments left out keep this instance's values. capabilities passes through the constructor
   * again and is copied there.
   */
  fun copy(
    peer: Peer? = this.peer,
    room_uuid: String = this.room_uuid,
    organizationId: String? = this.organizationId,
    useHive: Boolean? = this.useHive,
    preset: ByteString? = this.preset,
    capabilities: List<Capabilities> = this.capabilities,
    timestamp: Long? = this.timestamp,
    unknownFields: ByteString = this.unknownFields,
  ): JoinRoomRequest = JoinRoomRequest(peer, room_uuid, organizationId, useHive, preset,
      capabilities, timestamp, unknownFields)

  companion object {
    val ADAPTER: ProtoAdapter<JoinRoomRequest> = object : ProtoAdapter<JoinRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, JoinRoomRequest::class,
      "type.googleapis.com/socket.room.JoinRoomRequest", PROTO_3, null, "socket/room.proto"
    )  {
      override fun encodedSize(`value`: JoinRoomRequest): Int {
        var size = value.unknownFields.size
        // Only peer and room_uuid are checked here. The other singular fields are nullable, and
        // the adapter adds nothing for null, so null and absent encode alike.
        if (value.peer != null) size += Peer.ADAPTER.encodedSizeWithTag(1, value.peer)
        if (value.room_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.room_uuid)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.organizationId)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.useHive)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(6, value.preset)
        size += Capabilities.ADAPTER.asRepeated().encodedSizeWithTag(7, value.capabilities)
        size += ProtoAdapter.INT64.encodedSizeWithTag(8, value.timestamp)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: JoinRoomRequest) {
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.organizationId)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.useHive)
        ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.preset)
        Capabilities.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.capabilities)
        ProtoAdapter.INT64.encodeWithTag(writer, 8, value.timestamp)
        writer.writeBytes(value.unknownFields)
      }

      // Tags are written from 8 down to 1 after unknownFields because the reverse writer prepends.
      // The final bytes have ascending tags with the unknown bytes last, matching the forward
      // encode.
      override fun encode(writer: ReverseProtoWriter, `value`: JoinRoomRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.INT64.encodeWithTag(writer, 8, value.timestamp)
        Capabilities.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.capabilities)
        ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.preset)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.useHive)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.organizationId)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
      }

      override fun decode(reader: ProtoReader): JoinRoomRequest {
        var peer: Peer? = null
        var room_uuid: String = ""
        var organizationId: String? = null
        var useHive: Boolean? = null
        var preset: ByteString? = null
        val capabilities = mutableListOf<Capabilities>()
        var timestamp: Long? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A later tag 1 replaces the Peer decoded earlier instead of merging with it; every
            // singular field here keeps the last value seen.
            1 -> peer = Peer.ADAPTER.decode(reader)
            3 -> room_uuid = ProtoAdapter.STRING.decode(reader)
            4 -> organizationId = ProtoAdapter.STRING.decode(reader)
            5 -> useHive = ProtoAdapter.BOOL.decode(reader)
            6 -> preset = ProtoAdapter.BYTES.decode(reader)
            // tryDecode appends the enum constant to capabilities. A number with no matching
            // Capabilities constant is kept instead as an unknown varint under tag 7, so it
            // survives a re-encode but is missing from the list. For example, if 99 has no
            // constant, it lands in unknownFields and not in capabilities.
            7 -> try {
              Capabilities.ADAPTER.tryDecode(reader, capabilities)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            8 -> timestamp = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return JoinRoomRequest(
          peer = peer,
          room_uuid = room_uuid,
          organizationId = organizationId,
          useHive = useHive,
          preset = preset,
          capabilities = capabilities,
          timestamp = timestamp,
          unknownFields = unknownFields
        )
      }

      // Only peer is redacted, through Peer.ADAPTER, and unknownFields is cleared. room_uuid,
      // organizationId, useHive, preset, capabilities and timestamp are kept as they are.
      override fun redact(`value`: JoinRoomRequest): JoinRoomRequest = value.copy(
        peer = value.peer?.let(Peer.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
