package media.edge

import rh.ByteString
import wa.FieldEncoding
import wa.Message
import wa.ProtoAdapter
import wa.ProtoReader
import wa.ProtoWriter
import wa.ReverseProtoWriter
import wa.Syntax

/**
 * Proto3 message: a false closeRoom is never written, so an absent field and an explicit false
 * decode to the same value.
 */
class PeerLeaveRequest(
    val closeRoom: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerLeaveRequest, Nothing>(ADAPTER, unknownFields) {

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PeerLeaveRequest) return false
        if (b() != other.b()) return false
        return closeRoom == other.closeRoom
    }

    override fun hashCode(): Int {
        // i holds the cached hash, 0 while not yet computed
        var result = i
        if (result == 0) {
            // Int math wraps on overflow. Example: b() hashing to 2 with closeRoom true gives 2 *
            // 37 + 1231 = 1305. A result of exactly 0 is never cached, so it is recomputed on
            // every call.
            result = b().hashCode() * 37 + closeRoom.hashCode()
            i = result
        }
        return result
    }

    override fun toString(): String = buildList {
        add("close_room=$closeRoom")
    }.joinToString(prefix = "PeerLeaveRequest{", separator = ", ", postfix = "}")

    companion object {
        val ADAPTER: ProtoAdapter<PeerLeaveRequest> =
            object : ProtoAdapter<PeerLeaveRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                PeerLeaveRequest::class,
                "type.googleapis.com/media.edge.PeerLeaveRequest",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
                override fun decode(reader: ProtoReader): PeerLeaveRequest {
                    var closeRoom = false
                    val token = reader.e()
                    while (true) {
                        // Tags other than 1 go to readUnknownField instead of failing; -1 ends the
                        // loop and builds the message.
                        when (val tag = reader.h()) {
                            -1 -> {
                                return PeerLeaveRequest(
                                    closeRoom = closeRoom,
                                    unknownFields = reader.f(token),
                                )
                            }
                            // A repeated tag 1 overwrites the earlier value, so the last one read
                            // wins.
                            1 -> closeRoom = ProtoAdapter.BOOL.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                }

                override fun encode(writer: ProtoWriter, value: PeerLeaveRequest) {
                    if (value.closeRoom) {
                        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.closeRoom)
                    }
                    writer.writeBytes(value.b())
                }

                // Same steps as the ProtoWriter encode in reverse order, because this writer fills
                // its output from the end. The final byte order matches.
                override fun encode(writer: ReverseProtoWriter, value: PeerLeaveRequest) {
                    writer.writeBytes(value.b())
                    if (value.closeRoom) {
                        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.closeRoom)
                    }
                }

                // Must count exactly what encode writes, under the same closeRoom test, or any
                // length prefix built from it is wrong.
                override fun encodedSize(value: PeerLeaveRequest): Int {
                    var size = value.b().size
                    if (value.closeRoom) {
                        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.closeRoom)
                    }
                    return size
                }
            }
    }
}
