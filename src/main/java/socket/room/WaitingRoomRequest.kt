/*
 * Carries three strings, a peer id, a user id and a display name, as fields 1 to 3 of a proto3
 * message, with a Wire adapter for decoding, encoding and sizing. Empty strings are the defaults:
 * encode and encodedSize skip them, and decode starts each field at "", so a missing field reads
 * back empty. Both encoders must write the same fields under the same tags. encodedSize must apply
 * the same emptiness checks, or the computed size and the written payload will disagree.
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
import com.squareup.wire.internal.sanitize

class WaitingRoomRequest(
    peerId: String = "",
    userId: String = "",
    displayName: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<WaitingRoomRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    val peerId: String = peerId

    val userId: String = userId

    val displayName: String = displayName

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is WaitingRoomRequest) {
            return false
        }

        if (unknownFields != other.unknownFields) {
            return false
        }

        // All three strings and the unknown fields must match exactly; the string comparisons are
        // case-sensitive.
        if (peerId != other.peerId) {
            return false
        }

        if (userId != other.userId) {
            return false
        }

        if (displayName != other.displayName) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Cached in the base message; 0 means it has not been computed yet
        var result = this.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()

            // Each field is folded in with a multiplier of 37, so swapping the peerId and userId
            // values generally changes the hash.
            result = result * 37 + peerId.hashCode()

            result = result * 37 + userId.hashCode()

            result = result * 37 + displayName.hashCode()

            this.hashCode = result
        }

        return result
    }

    /**
     * All three fields are printed even when empty, and each is passed through sanitize before
     * joining.
     */
    override fun toString(): String {
        return listOf(
            """peer_id=${sanitize(peerId)}""",
            """user_id=${sanitize(userId)}""",
            """display_name=${sanitize(displayName)}"""
        ).asSequence()
            .filterNotNull()
            .toList()
            .joinToString(separator = ", ", prefix = "WaitingRoomRequest{", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<WaitingRoomRequest> = object : ProtoAdapter<WaitingRoomRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            WaitingRoomRequest::class,
            "type.googleapis.com/socket.room.WaitingRoomRequest",
            Syntax.PROTO_3,
            null,
            "socket/room.proto"
        ) {
            override fun decode(reader: ProtoReader): WaitingRoomRequest {
                var peerId = ""
                var userId = ""
                var displayName = ""

                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        // Tags may arrive in any order, and each field keeps the last value read
                        // for its tag.
                        1 -> peerId = ProtoAdapter.STRING.decode(reader)
                        2 -> userId = ProtoAdapter.STRING.decode(reader)
                        3 -> displayName = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }

                // Tags other than 1 to 3 were kept by readUnknownField and come back here as
                // unknownFields.
                return WaitingRoomRequest(peerId, userId, displayName, reader.endMessageAndGetUnknownFields(token))
            }

            override fun encode(writer: ProtoWriter, value: WaitingRoomRequest) {
                // Fields go out in tag order 1, 2, 3, followed by any retained unknown bytes.
                if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
                if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
                if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)

                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: WaitingRoomRequest) {
                // Unknown bytes are written first so that, once the reverse writer is done, they
                // sit after fields 1 to 3, as in the forward encoder.
                writer.writeBytes(value.unknownFields)

                // The reverse writer takes fields from last to first
                if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
                if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
                if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
            }

            override fun encodedSize(value: WaitingRoomRequest): Int {
                var size = value.unknownFields.size

                if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
                if (value.userId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId)
                // Each non-empty string costs a key byte, a length varint and its UTF-8 bytes. For
                // example, userId "abc" adds 1+1+3=5, and a 200-byte displayName adds 1+2+200=203.
                if (value.displayName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.displayName)

                return size
            }

            // All three strings are kept, and only the unknown fields are dropped.
            override fun redact(`value`: WaitingRoomRequest): WaitingRoomRequest =
                WaitingRoomRequest(value.peerId, value.userId, value.displayName, ByteString.EMPTY)
        }

        fun getAdapter(): ProtoAdapter<WaitingRoomRequest> {
            return ADAPTER
        }
    }
}
