/*
 * Holds a repeated list of Peer messages as field 1 of a proto3 message, with a Wire adapter for
 * decoding, encoding and sizing. Each Peer on the wire is its own tag-1 entry. Decode appends
 * peers in the order they arrive and encode writes the list back in that order. An empty list
 * writes no bytes, and tags other than 1 are kept as unknownFields.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements

class RoomPeersInfoResponse(
    peers: List<Peer> = listOf(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RoomPeersInfoResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    val peers: List<Peer> = immutableCopyOf("peers", peers)

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is RoomPeersInfoResponse) {
            return false
        }

        if (unknownFields != other.unknownFields) {
            return false
        }

        // List equality depends on order, so the same peers in another order make two responses
        // unequal.
        if (peers != other.peers) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Cached in the base message; 0 means it has not been computed yet
        var result = this.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()

            result = result * 37 + peers.hashCode()

            this.hashCode = result
        }

        return result
    }

    /**
     * An empty list is left out, which prints RoomPeersInfoResponse{}.
     */
    override fun toString(): String {
        return listOf(
            if (peers.isNotEmpty()) "peers=$peers" else null
        ).asSequence()
            .filterNotNull()
            .toList()
            .joinToString(separator = ", ", prefix = "RoomPeersInfoResponse{", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<RoomPeersInfoResponse> = object : ProtoAdapter<RoomPeersInfoResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            RoomPeersInfoResponse::class,
            "type.googleapis.com/socket.room.RoomPeersInfoResponse",
            Syntax.PROTO_3,
            null,
            "socket/room.proto"
        ) {
            override fun decode(reader: ProtoReader): RoomPeersInfoResponse {
                val peers = mutableListOf<Peer>()

                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        // Each occurrence of tag 1 adds one Peer, so repeated entries pile up
                        // rather than replace each other.
                        1 -> peers.add(Peer.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }

                // The mutable list built above is handed to the constructor, which stores it
                // through immutableCopyOf.
                return RoomPeersInfoResponse(peers, reader.endMessageAndGetUnknownFields(token))
            }

            override fun encode(writer: ProtoWriter, value: RoomPeersInfoResponse) {
                // asRepeated writes one tag-1 entry for each element, in list order.
                Peer.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.peers)

                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer prepends, so unknown fields are written first here to end up
            // after the peers.
            override fun encode(writer: ReverseProtoWriter, value: RoomPeersInfoResponse) {
                writer.writeBytes(value.unknownFields)

                Peer.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.peers)
            }

            override fun encodedSize(value: RoomPeersInfoResponse): Int {
                var size = value.unknownFields.size

                // This sums each Peer's key, length prefix and body. Two Peers of 3 and 4 bytes
                // give (1+1+3)+(1+1+4)=11, and an empty list gives 0.
                size += Peer.ADAPTER.asRepeated().encodedSizeWithTag(1, value.peers)

                return size
            }

            // Each Peer is redacted by Peer.ADAPTER, and the unknown fields are dropped.
            override fun redact(`value`: RoomPeersInfoResponse): RoomPeersInfoResponse =
                RoomPeersInfoResponse(value.peers.redactElements(Peer.ADAPTER), ByteString.EMPTY)
        }

        fun getAdapter(): ProtoAdapter<RoomPeersInfoResponse> {
            return ADAPTER
        }
    }
}
