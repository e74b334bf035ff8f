/*
 * Holds an optional Room as field 1 of a proto3 message and supplies the Wire adapter that reads,
 * writes and sizes it. Decoding builds an instance from field 1 and keeps every other tag as raw
 * unknownFields. Encoding writes the room, if there is one, and then writes those raw bytes back
 * out. There is no builder, so a changed value means calling the constructor again.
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

class RoomInfoResponse(
        room: Room? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : Message<RoomInfoResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Every call throws, so callers build new values through the constructor instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")


    val room: Room? = room

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is RoomInfoResponse) {
            return false
        }

        // Retained unknown bytes count toward equality, so two responses with the same room but
        // different extra fields are not equal.
        if (unknownFields != other.unknownFields) {
            return false
        }

        if (this.room != other.room) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Cached in the base message; 0 means it has not been computed yet
        var result = this.hashCode
        // If the computed hash happens to be 0, it is recomputed on every call, because 0 also
        // marks the not-yet-cached state.
        if (result == 0) {
            result = unknownFields.hashCode()

            result = result * 37 + (room?.hashCode() ?: 0)

            this.hashCode = result
        }

        return result
    }

    /**
     * A null room is left out, so such a response prints as RoomInfoResponse{}.
     */
    override fun toString(): String {
        return listOf(
                if (room != null) "room=$room" else null
        ).asSequence()
                .filterNotNull()
                .toList()
                .joinToString(separator = ", ", prefix = "RoomInfoResponse{", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<RoomInfoResponse> = object : ProtoAdapter<RoomInfoResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                RoomInfoResponse::class,
                "type.googleapis.com/socket.room.RoomInfoResponse",
                Syntax.PROTO_3,
                null,
                "socket/room.proto"
        ) {
            override fun decode(reader: ProtoReader): RoomInfoResponse {
                var room: Room? = null

                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        // If tag 1 appears more than once, the Room decoded last replaces the
                        // earlier one.
                        1 -> room = Room.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }

                return RoomInfoResponse(room, reader.endMessageAndGetUnknownFields(token))
            }

            override fun encode(writer: ProtoWriter, value: RoomInfoResponse) {
                value.room?.let { Room.ADAPTER.encodeWithTag(writer, 1, it) }

                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: RoomInfoResponse) {
                // The reverse writer fills its buffer from the end, so unknown bytes written first
                // end up after the room field, as in the forward encoder.
                writer.writeBytes(value.unknownFields)

                value.room?.let { Room.ADAPTER.encodeWithTag(writer, 1, it) }
            }

            override fun encodedSize(value: RoomInfoResponse): Int {
                var size = value.unknownFields.size

                // A null room adds nothing. Otherwise the field costs one key byte, a length
                // varint and the Room's own size, so a 10-byte Room adds 12.
                value.room?.let { size += Room.ADAPTER.encodedSizeWithTag(1, it) }

                return size
            }

            // The Room is redacted through its own adapter, and the unknown fields are dropped.
            override fun redact(`value`: RoomInfoResponse): RoomInfoResponse =
                RoomInfoResponse(value.room?.let(Room.ADAPTER::redact), ByteString.EMPTY)
        }

        fun getAdapter(): ProtoAdapter<RoomInfoResponse> {
            return ADAPTER
        }
    }
}
