/*
 * Carries a signed 64-bit count as field 1 of a proto3 message, with a Wire adapter that decodes,
 * encodes and sizes it. A count of 0 is the proto3 default and is never written, so decoding a
 * payload without field 1 also gives 0. Unrecognised tags are kept as unknownFields and written
 * back after the count.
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

class RoomPeerCountResponse(
    count: Long = 0L,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RoomPeerCountResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    val count: Long = count

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is RoomPeerCountResponse) {
            return false
        }

        if (unknownFields != other.unknownFields) {
            return false
        }

        if (this.count != other.count) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Cached in the base message; 0 means it has not been computed yet
        var result = this.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()

            result = result * 37 + count.hashCode()

            this.hashCode = result
        }

        return result
    }

    /**
     * The count is always printed, even when it is 0, e.g. RoomPeerCountResponse{count=0}.
     */
    override fun toString(): String {
        return listOf(
            "count=$count"
        ).asSequence()
            .filterNotNull()
            .toList()
            .joinToString(separator = ", ", prefix = "RoomPeerCountResponse{", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<RoomPeerCountResponse> = object : ProtoAdapter<RoomPeerCountResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            RoomPeerCountResponse::class,
            "type.googleapis.com/socket.room.RoomPeerCountResponse",
            Syntax.PROTO_3,
            null,
            "socket/room.proto"
        ) {
            override fun decode(reader: ProtoReader): RoomPeerCountResponse {
                var count: Long = 0L

                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        // INT64 reads a varint; if tag 1 is repeated, the last value read is kept.
                        1 -> count = ProtoAdapter.INT64.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }

                return RoomPeerCountResponse(count, reader.endMessageAndGetUnknownFields(token))
            }

            override fun encode(writer: ProtoWriter, value: RoomPeerCountResponse) {
                // Skipping 0 keeps the default off the wire, which is why decode starts count at
                // 0.
                if (value.count != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.count)

                writer.writeBytes(value.unknownFields)
            }

            // Unknown fields go in first because the reverse writer prepends, which leaves them
            // after the count in the output.
            override fun encode(writer: ReverseProtoWriter, value: RoomPeerCountResponse) {
                writer.writeBytes(value.unknownFields)

                if (value.count != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.count)
            }

            override fun encodedSize(value: RoomPeerCountResponse): Int {
                var size = value.unknownFields.size

                // This must apply the same 0 check as encode. A count of 5 takes one key byte plus
                // one varint byte, 2 in all, while a negative count's varint takes 10 bytes, 11 in
                // all.
                if (value.count != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.count)

                return size
            }

            // The count is kept as it is; only the unknown fields are dropped.
            override fun redact(`value`: RoomPeerCountResponse): RoomPeerCountResponse =
                RoomPeerCountResponse(value.count, ByteString.EMPTY)
        }

        fun getAdapter(): ProtoAdapter<RoomPeerCountResponse> {
            return ADAPTER
        }
    }
}
