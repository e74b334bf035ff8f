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
 * Holds only a list of peer ids. By default the list is empty.
 */
class RemoveParticipantsRequest(
  peer_ids: List<String> = emptyList(),
  unknownFields: f_2 = f_2.w
) : k_2(ADAPTER, unknownFields) {
  val peerIds: List<String> = b_2.a("peer_ids", peer_ids)

  /**
   * Lists compare in order, so the same ids in a different order are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    } else if (other !is RemoveParticipantsRequest) {
      return false
    } else if (b() != other.b()) {
      return false
    } else if (peerIds != other.peerIds) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    // 0 marks a hash that has not been computed yet, so a real hash of 0 is recomputed on each
    // call.
    var result = i
    if (result == 0) {
      result = b().hashCode()
      result = result * 37 + peerIds.hashCode()
      i = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // With no ids, the text is just "RemoveParticipantsRequest{}".
    if (peerIds.isNotEmpty()) result += """peer_ids=${b_2.d(peerIds)}"""
    return result.joinToString(prefix = "RemoveParticipantsRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: m_2<RemoveParticipantsRequest> = object : m_2<RemoveParticipantsRequest>(
        d_2.LENGTH_DELIMITED, 
        RemoveParticipantsRequest::class, 
        "type.googleapis.com/socket.room.RemoveParticipantsRequest", 
        z_2.PROTO_3, 
        null, 
        "socket/room.proto"
    ) {
      override fun c(source: v_2): RemoveParticipantsRequest {
        val peerIds = java.util.ArrayList<String>()
        val token = source.e()
        while (true) {
          val tag = source.h()
          if (tag == -1) break
          when (tag) {
            // Each occurrence of tag 1 appends one id. Ids keep their wire order, and duplicates
            // are kept.
            1 -> peerIds.add(m_2.J.c(source))
            else -> source.n(tag)
          }
        }
        val unknownFields = source.f(token)
        return RemoveParticipantsRequest(
            peer_ids = peerIds,
            unknownFields = unknownFields
        )
      }

      override fun f(writer: w_2, m: RemoveParticipantsRequest) {
        m_2.J.a().i(writer, 1, m.peerIds)
        writer.a(m.b())
      }

      // b() comes first here, while f writes it after the list. The list itself is written through
      // the same list adapter in both.
      override fun g(writer: y_2, m: RemoveParticipantsRequest) {
        writer.g(m.b())
        m_2.J.a().j(writer, 1, m.peerIds)
      }

      override fun k(value: RemoveParticipantsRequest): Int {
        var size = value.b().G()
        size += m_2.J.a().l(1, value.peerIds)
        return size
      }
    }
  }
}
