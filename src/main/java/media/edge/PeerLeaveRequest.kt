/*
 * Models a proto3 message with one bool, close_room at tag 1, and keeps any unrecognized fields as
 * raw bytes. The companion ADAPTER is the only path between bytes and objects. decode walks tags
 * until the reader reports -1. Both encode overloads and encodedSize skip the field when it is
 * false, so a default request encodes to just its unknownFields bytes. encodedSize must agree byte
 * for byte with what encode writes. equals, hashCode and toString all read the same two values.
 */
package media.edge

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

class PeerLeaveRequest(
    val closeRoom: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerLeaveRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * No builder type exists, since the second type argument is Nothing, so copies are made
     * through the constructor; calling this always throws.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")


    /**
     * Two requests match only when both closeRoom and the preserved unknown bytes match, so a
     * decoded message carrying an extra field differs from one built directly.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PeerLeaveRequest) return false
        if (unknownFields != other.unknownFields) return false
        return closeRoom == other.closeRoom
    }

    override fun hashCode(): Int {
        // super.hashCode holds the cached hash, 0 while not yet computed
        var result = super.hashCode
        if (result == 0) {
            // Int math wraps on overflow. Example: unknownFields hashing to 2 with closeRoom true gives 2 *
            // 37 + 1231 = 1305. A result of exactly 0 is never cached, so it is recomputed on
            // every call.
            result = unknownFields.hashCode() * 37 + closeRoom.hashCode()
            super.hashCode = result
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
                    val token = reader.beginMessage()
                    while (true) {
                        // nextTag returns -1 at the end of this message. A repeated tag 1
                        // overwrites the earlier value, so the last one wins. Any other tag is
                        // kept by readUnknownField and handed back by
                        // endMessageAndGetUnknownFields.
                        when (val tag = reader.nextTag()) {
                            -1 -> {
                                return PeerLeaveRequest(
                                    closeRoom = closeRoom,
                                    unknownFields = reader.endMessageAndGetUnknownFields(token),
                                )
                            }
                            1 -> closeRoom = ProtoAdapter.BOOL.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                }

                override fun encode(writer: ProtoWriter, value: PeerLeaveRequest) {
                    // Proto3 omits false. With closeRoom true and no unknown fields, the output is
                    // tag byte 0x08 then value 0x01, two bytes in all.
                    if (value.closeRoom) {
                        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.closeRoom)
                    }
                    writer.writeBytes(value.unknownFields)
                }

                // Unknown bytes go first because this writer fills from the back, which leaves
                // them after field 1 as in the forward encode.
                override fun encode(writer: ReverseProtoWriter, value: PeerLeaveRequest) {
                    writer.writeBytes(value.unknownFields)
                    if (value.closeRoom) {
                        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.closeRoom)
                    }
                }

                override fun encodedSize(value: PeerLeaveRequest): Int {
                    var size = value.unknownFields.size
                    if (value.closeRoom) {
                        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.closeRoom)
                    }
                    return size
                }

                // Keeps closeRoom and drops the unknown bytes.
                override fun redact(value: PeerLeaveRequest): PeerLeaveRequest = PeerLeaveRequest(
                    closeRoom = value.closeRoom,
                    unknownFields = ByteString.EMPTY
                )
            }
    }
}
