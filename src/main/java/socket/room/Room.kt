package socket.room

import java.time.Instant
import rh.f_2
import wa.d_2
import wa.k_2
import wa.m_2
import wa.v_2
import wa.w_2
import wa.y_2
import wa.z_2
import xa.b_2

/**
 * room_id and title default to "", but room_uuid defaults to null. Only roomUuid tells absent
 * apart from empty.
 */
class Room(
  room_id: String = "",
  title: String = "",
  obsolete_created_at: Instant? = null,
  created_at: Long = 0L,
  active_recordings: List<ActiveRecording> = emptyList(),
  room_uuid: String? = null,
  unknownFields: f_2 = f_2.w
) : k_2(ADAPTER, unknownFields) {
  val roomId: String = room_id

  val title: String = title

  val obsoleteCreatedAt: Instant? = obsolete_created_at

  val createdAt: Long = created_at

  val activeRecordings: List<ActiveRecording> = b_2.a("active_recordings",
      active_recordings)

  val roomUuid: String? = room_uuid

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    } else if (other !is Room) {
      return false
    } else if (b() != other.b()) {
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
   * 0 in i means the hash is not computed yet. createdAt's Long hash is folded into the Int
   * result.
   */
  override fun hashCode(): Int {
    var result = i
    if (result == 0) {
      result = b().hashCode()
      result = result * 37 + roomId.hashCode()
      result = result * 37 + title.hashCode()
      result = result * 37 + (obsoleteCreatedAt?.hashCode() ?: 0)
      result = result * 37 + createdAt.hashCode()
      result = result * 37 + activeRecordings.hashCode()
      result = result * 37 + (roomUuid?.hashCode() ?: 0)
      i = result
    }
    return result
  }

  /**
   * created_at is always listed, even when 0. obsolete_created_at, room_uuid and active_recordings
   * are listed only when set or non-empty.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """room_id=${b_2.c(roomId)}"""
    result += """title=${b_2.c(title)}"""
    if (obsoleteCreatedAt != null) result += """obsolete_created_at=$obsoleteCreatedAt"""
    result += """created_at=$createdAt"""
    if (activeRecordings.isNotEmpty()) result += """active_recordings=$activeRecordings"""
    if (roomUuid != null) result += """room_uuid=${b_2.c(roomUuid)}"""
    return result.joinToString(prefix = "Room{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: m_2<Room> = object : m_2<Room>(
        d_2.LENGTH_DELIMITED, 
        Room::class, 
        "type.googleapis.com/socket.room.Room", 
        z_2.PROTO_3, 
        null, 
        "socket/room.proto"
    ) {
      override fun c(source: v_2): Room {
        var roomId = ""
        var title = ""
        var obsoleteCreatedAt: Instant? = null
        var createdAt = 0L
        var activeRecordings: java.util.ArrayList<ActiveRecording> = java.util.ArrayList<ActiveRecording>()
        var roomUuid: String? = null
        val token = source.e()
        // Scalar fields take the last value read. Each tag 5 appends one ActiveRecording, in wire
        // order.
        while (true) {
          val tag = source.h()
          if (tag == -1) break
          when (tag) {
            1 -> roomId = m_2.J.c(source)
            2 -> title = m_2.J.c(source)
            3 -> obsoleteCreatedAt = m_2.Z.c(source)
            4 -> createdAt = m_2.w.c(source).toLong()
            5 -> activeRecordings.add(ActiveRecording.ADAPTER.c(source))
            6 -> roomUuid = m_2.J.c(source)
            else -> source.n(tag)
          }
        }
        val unknownFields = source.f(token)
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

      // roomId, title and createdAt are skipped at their defaults, so a Room with createdAt 0
      // decodes the same as one without field 4. obsoleteCreatedAt and roomUuid are always handed
      // to their adapters, so a roomUuid of "" is passed on as well.
      override fun f(writer: w_2, m: Room) {
        if (m.roomId != "") m_2.J.i(writer, 1, m.roomId)
        if (m.title != "") m_2.J.i(writer, 2, m.title)
        m_2.Z.i(writer, 3, m.obsoleteCreatedAt)
        if (m.createdAt != 0L) m_2.w.i(writer, 4, m.createdAt)
        ActiveRecording.ADAPTER.a().i(writer, 5, m.activeRecordings)
        m_2.J.i(writer, 6, m.roomUuid)
        writer.a(m.b())
      }

      // Mirrors f: b() comes first, then fields 6 down to 1, under the same conditions.
      override fun g(writer: y_2, m: Room) {
        writer.g(m.b())
        m_2.J.j(writer, 6, m.roomUuid)
        ActiveRecording.ADAPTER.a().j(writer, 5, m.activeRecordings)
        if (m.createdAt != 0L) m_2.w.j(writer, 4, m.createdAt)
        m_2.Z.j(writer, 3, m.obsoleteCreatedAt)
        if (m.title != "") m_2.J.j(writer, 2, m.title)
        if (m.roomId != "") m_2.J.j(writer, 1, m.roomId)
      }

      // The conditions must match f and g field for field, or the computed size will not match the
      // bytes written.
      override fun k(value: Room): Int {
        var size = value.b().G()
        if (value.roomId != "") size += m_2.J.l(1, value.roomId)
        if (value.title != "") size += m_2.J.l(2, value.title)
        size += m_2.Z.l(3, value.obsoleteCreatedAt)
        if (value.createdAt != 0L) size += m_2.w.l(4, value.createdAt)
        size += ActiveRecording.ADAPTER.a().l(5, value.activeRecordings)
        size += m_2.J.l(6, value.roomUuid)
        return size
      }
    }
  }
}
