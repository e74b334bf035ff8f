/*
 * Holds a room's id, title, two creation-time fields, its active recordings and an optional uuid
 * as protobuf fields 1 to 6, serialized through ADAPTER. decode starts every field at its default
 * and overwrites it for each tag read, appending for tag 5. Tags it does not read are stored as
 * unknown bytes. encode, the reverse encode and encodedSize skip an empty roomId or title and a
 * zero createdAt, so those defaults take no bytes. obsoleteCreatedAt and roomUuid are handed to
 * their adapters as they are, null included. redact also redacts each nested recording.
 */
package socket.room

import java.time.Instant
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize

class Room(
  room_id: String = "",
  title: String = "",
  obsolete_created_at: Instant? = null,
  created_at: Long = 0L,
  active_recordings: List<ActiveRecording> = emptyList(),
  room_uuid: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<Room, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  val roomId: String = room_id

  val title: String = title

  /**
   * Nullable, so an absent field 3 stays null rather than becoming a default instant.
   */
  val obsoleteCreatedAt: Instant? = obsolete_created_at

  /**
   * Defaults to 0, and encode never writes 0. A room built with createdAt 0 and one decoded
   * without field 4 are therefore the same.
   */
  val createdAt: Long = created_at

  val activeRecordings: List<ActiveRecording> = immutableCopyOf("active_recordings",
      active_recordings)

  /**
   * Null and an empty string are different values here, and equals treats them as unequal.
   */
  val roomUuid: String? = room_uuid

  /**
   * Compares every field including unknownFields, so two rooms decoded from bytes that differ only
   * in an unrecognised tag are unequal. activeRecordings is compared element by element, in order.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    } else if (other !is Room) {
      return false
    } else if (unknownFields != other.unknownFields) {
      return false
    } else if (roomId != other.roomId) {
      return false
    } else if (title != other.title) {
      return false
    } else if (obsoleteCreatedAt != other.obsoleteCreatedAt) {
      return false
    } else if (createdAt != other.createdAt) {
      return false
    } else if (activeRecordings != other.activeRecordings) {
      return false
    } else if (roomUuid != other.roomUuid) {
      return false
    }
    return true
  }

  /**
   * 0 in super.hashCode means the hash is not computed yet. createdAt's Long hash is folded into
   * the Int result.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + roomId.hashCode()
      result = result * 37 + title.hashCode()
      result = result * 37 + (obsoleteCreatedAt?.hashCode() ?: 0)
      result = result * 37 + createdAt.hashCode()
      result = result * 37 + activeRecordings.hashCode()
      result = result * 37 + (roomUuid?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // room_id, title and created_at always appear, even when empty or 0. obsolete_created_at,
    // active_recordings and room_uuid are printed only when set or non-empty.
    result += """room_id=${sanitize(roomId)}"""
    result += """title=${sanitize(title)}"""
    if (obsoleteCreatedAt != null) result += """obsolete_created_at=$obsoleteCreatedAt"""
    result += """created_at=$createdAt"""
    if (activeRecordings.isNotEmpty()) result += """active_recordings=$activeRecordings"""
    if (roomUuid != null) result += """room_uuid=${sanitize(roomUuid)}"""
    return result.joinToString(prefix = "Room{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<Room> = object : ProtoAdapter<Room>(
        FieldEncoding.LENGTH_DELIMITED, 
        Room::class, 
        "type.googleapis.com/socket.room.Room", 
        Syntax.PROTO_3, 
        null, 
        "socket/room.proto"
    ) {
      override fun decode(source: ProtoReader): Room {
        var roomId = ""
        var title = ""
        var obsoleteCreatedAt: Instant? = null
        var createdAt = 0L
        // Grows by one element per tag-5 occurrence, so recordings keep their wire order.
        var activeRecordings: java.util.ArrayList<ActiveRecording> = java.util.ArrayList<ActiveRecording>()
        var roomUuid: String? = null
        val token = source.beginMessage()
        while (true) {
          val tag = source.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> roomId = ProtoAdapter.STRING.decode(source)
            2 -> title = ProtoAdapter.STRING.decode(source)
            3 -> obsoleteCreatedAt = ProtoAdapter.INSTANT.decode(source)
            // INT64 is the plain varint encoding, so a negative value still round-trips but costs
            // ten bytes on the wire.
            4 -> createdAt = ProtoAdapter.INT64.decode(source).toLong()
            5 -> activeRecordings.add(ActiveRecording.ADAPTER.decode(source))
            // A field 6 that is present but empty gives an empty string, not null.
            6 -> roomUuid = ProtoAdapter.STRING.decode(source)
            else -> source.readUnknownField(tag)
          }
        }
        // Bytes that readUnknownField collected for tags other than 1 to 6 are returned here and
        // kept on the message.
        val unknownFields = source.endMessageAndGetUnknownFields(token)
        return Room(
            room_id = roomId,
            title = title,
            obsolete_created_at = obsoleteCreatedAt,
            created_at = createdAt,
            active_recordings = activeRecordings,
            room_uuid = roomUuid,
            unknownFields = unknownFields
        )
      }

      override fun encode(writer: ProtoWriter, m: Room) {
        if (m.roomId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, m.roomId)
        if (m.title != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, m.title)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 3, m.obsoleteCreatedAt)
        if (m.createdAt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 4, m.createdAt)
        // Each recording is written as its own tag-5 entry through the nested ADAPTER, and an
        // empty list writes no bytes.
        ActiveRecording.ADAPTER.asRepeated().encodeWithTag(writer, 5, m.activeRecordings)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, m.roomUuid)
        writer.writeBytes(m.unknownFields)
      }

      // Mirrors encode(ProtoWriter): unknownFields comes first, then fields 6 down to 1, under the
      // same conditions.
      override fun encode(writer: ReverseProtoWriter, m: Room) {
        writer.writeBytes(m.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, m.roomUuid)
        ActiveRecording.ADAPTER.asRepeated().encodeWithTag(writer, 5, m.activeRecordings)
        if (m.createdAt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 4, m.createdAt)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 3, m.obsoleteCreatedAt)
        if (m.title != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, m.title)
        if (m.roomId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, m.roomId)
      }

      // The conditions must match both encode methods field for field, or the computed size will not
      // match the bytes written.
      override fun encodedSize(value: Room): Int {
        var size = value.unknownFields.size
        if (value.roomId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.roomId)
        if (value.title != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.title)
        size += ProtoAdapter.INSTANT.encodedSizeWithTag(3, value.obsoleteCreatedAt)
        if (value.createdAt != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(4, value.createdAt)
        size += ActiveRecording.ADAPTER.asRepeated().encodedSizeWithTag(5, value.activeRecordings)
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.roomUuid)
        return size
      }

      // Keeps every scalar field, passes each recording through ActiveRecording's own redact, and
      // drops unknownFields.
      override fun redact(`value`: Room): Room =
          Room(value.roomId, value.title, value.obsoleteCreatedAt, value.createdAt,
          value.activeRecordings.redactElements(ActiveRecording.ADAPTER), value.roomUuid, ByteString.EMPTY)
    }
  }
}
