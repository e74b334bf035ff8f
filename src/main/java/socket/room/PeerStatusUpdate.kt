package socket.room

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
 * Message with two strings and an optional StageType. Every argument has a default, so an instance
 * built with no arguments is valid.
 */
class PeerStatusUpdate(
  peer_id: String = "",
  user_id: String = "",
  stage_type: StageType? = null,
  unknownFields: f_2 = f_2.w
) : k_2(ADAPTER, unknownFields) {
  val peerId: String = peer_id

  val userId: String = user_id

  val stageType: StageType? = stage_type

  /**
   * Equal only when b() and all three fields match. A null stageType never equals a set one.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    } else if (other !is PeerStatusUpdate) {
      return false
    } else if (b() != other.b()) {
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
    // i caches the hash, and 0 means not yet computed. A hash that comes out as 0 is therefore
    // recomputed on every call.
    var result = i
    if (result == 0) {
      result = b().hashCode()
      result = result * 37 + peerId.hashCode()
      result = result * 37 + userId.hashCode()
      result = result * 37 + (stageType?.hashCode() ?: 0)
      i = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """peer_id=${b_2.c(peerId)}"""
    result += """user_id=${b_2.c(userId)}"""
    if (stageType != null) result += """stage_type=$stageType"""
    return result.joinToString(prefix = "PeerStatusUpdate{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: m_2<PeerStatusUpdate> = object : m_2<PeerStatusUpdate>(
        d_2.LENGTH_DELIMITED, 
        PeerStatusUpdate::class, 
        "type.googleapis.com/socket.room.PeerStatusUpdate", 
        z_2.PROTO_3, 
        null, 
        "socket/room.proto"
    ) {
      override fun c(source: v_2): PeerStatusUpdate {
        var peerId = ""
        var userId = ""
        var stageType: StageType? = null
        val token = source.e()
        // Reads until h() returns -1. If a tag repeats, the last value read wins.
        while (true) {
          val tag = source.h()
          if (tag == -1) break
          when (tag) {
            1 -> peerId = m_2.J.c(source)
            2 -> userId = m_2.J.c(source)
            3 -> try {
              stageType = StageType.ADAPTER.c(source)
            } catch (e: m_2.b_2) {
              // An enum value this build does not know is kept as an unknown field.
              source.a(tag, d_2.VARINT, e.d.toLong())
            }
            else -> source.n(tag)
          }
        }
        val unknownFields = source.f(token)
        return PeerStatusUpdate(
            peer_id = peerId,
            user_id = userId,
            stage_type = stageType,
            unknownFields = unknownFields
        )
      }

      // Empty strings are not written, so a peerId of "" and an absent field 1 read back alike.
      // stageType is always handed to its adapter, even when null.
      override fun f(writer: w_2, m: PeerStatusUpdate) {
        if (m.peerId != "") m_2.J.i(writer, 1, m.peerId)
        if (m.userId != "") m_2.J.i(writer, 2, m.userId)
        StageType.ADAPTER.i(writer, 3, m.stageType)
        writer.a(m.b())
      }

      // Writes the same fields as f, but in reverse order and with b() first. Keep the two in
      // step.
      override fun g(writer: y_2, m: PeerStatusUpdate) {
        writer.g(m.b())
        StageType.ADAPTER.j(writer, 3, m.stageType)
        if (m.userId != "") m_2.J.j(writer, 2, m.userId)
        if (m.peerId != "") m_2.J.j(writer, 1, m.peerId)
      }

      // Must skip exactly the fields that f skips, or the size will not match the bytes written.
      override fun k(value: PeerStatusUpdate): Int {
        var size = value.b().G()
        if (value.peerId != "") size += m_2.J.l(1, value.peerId)
        if (value.userId != "") size += m_2.J.l(2, value.userId)
        size += StageType.ADAPTER.l(3, value.stageType)
        return size
      }
    }
  }
}
