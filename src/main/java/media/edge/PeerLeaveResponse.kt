/*
 * Models the proto3 reply holding one bool, closed at tag 1, with unrecognized fields kept as raw
 * bytes. Its companion ADAPTER turns bytes into instances through decode and back through either
 * writer, writing closed only when it is true. encodedSize mirrors that rule so the computed
 * length matches the written bytes. A reply whose closed is false and which has no unknown fields
 * therefore encodes to zero bytes.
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

class PeerLeaveResponse(
    val closed: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerLeaveResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws; there is no builder, since the type argument is Nothing, so a changed copy is
     * built with the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")


    /**
     * Equality takes the preserved unknown bytes into account as well as closed.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PeerLeaveResponse) return false
        if (unknownFields != other.unknownFields) return false
        return closed == other.closed
    }

    override fun hashCode(): Int {
        // super.hashCode holds the cached hash, 0 while not yet computed
        var result = super.hashCode
        if (result == 0) {
            // Example: unknownFields hashing to 5 with closed false gives 5 * 37 + 1237 = 1422. Overflow
            // wraps. A computed 0 is not cached and is recomputed on each call.
            result = unknownFields.hashCode() * 37 + closed.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String = buildList {
        add("closed=$closed")
    }.joinToString(prefix = "PeerLeaveResponse{", separator = ", ", postfix = "}")

    companion object {
        val ADAPTER: ProtoAdapter<PeerLeaveResponse> =
            object : ProtoAdapter<PeerLeaveResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                PeerLeaveResponse::class,
                "type.googleapis.com/media.edge.PeerLeaveResponse",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
                override fun decode(reader: ProtoReader): PeerLeaveResponse {
                    // Starts from false so a message with no tag 1 decodes as closed false.
                    var closed = false
                    val token = reader.beginMessage()
                    while (true) {
                        // Loops until nextTag gives -1. Tag 1 assigns closed, so a later duplicate
                        // replaces an earlier one. Other tags go to readUnknownField and come back
                        // from endMessageAndGetUnknownFields.
                        when (val tag = reader.nextTag()) {
                            -1 -> {
                                return PeerLeaveResponse(
                                    closed = closed,
                                    unknownFields = reader.endMessageAndGetUnknownFields(token),
                                )
                            }
                            1 -> closed = ProtoAdapter.BOOL.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                }

                override fun encode(writer: ProtoWriter, value: PeerLeaveResponse) {
                    if (value.closed) {
                        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.closed)
                    }
                    writer.writeBytes(value.unknownFields)
                }

                // Unknown bytes are handed over first because this writer builds output from the
                // back, which leaves them after field 1 just as the forward encode does.
                override fun encode(writer: ReverseProtoWriter, value: PeerLeaveResponse) {
                    writer.writeBytes(value.unknownFields)
                    if (value.closed) {
                        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.closed)
                    }
                }

                override fun encodedSize(value: PeerLeaveResponse): Int {
                    var size = value.unknownFields.size
                    // For closed true this adds two: one tag byte and one varint byte.
                    if (value.closed) {
                        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.closed)
                    }
                    return size
                }

                // Copies closed unchanged and clears the unknown bytes.
                override fun redact(value: PeerLeaveResponse): PeerLeaveResponse = PeerLeaveResponse(
                    closed = value.closed,
                    unknownFields = ByteString.EMPTY
                )
            }
    }
}
