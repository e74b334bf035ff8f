/*
 * Holds a proto3 message pairing a participant id (string, tag 1) with an optional ProducerState
 * (nested message, tag 2), plus any unrecognized fields as raw bytes. The companion ADAPTER turns
 * bytes into instances with decode and back with the forward or reverse encode. Both encode paths
 * and encodedSize share one rule: the id is written only when non-empty and the state only when
 * non-null. That keeps the computed size equal to the bytes produced. The nested value is encoded,
 * sized and redacted by ProducerState.ADAPTER.
 */
package media.edge

import app.media.ProducerState
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize

class PeerProducerCreateBroadcastResponse(
    val participant_id: String = "",
    val producerState: ProducerState? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerProducerCreateBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Unsupported: the builder type is Nothing, so this always throws an AssertionError.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")


    /**
     * Instances are equal only if unknown bytes, id and state all match; a decoded message with an
     * extra field differs from a freshly built one.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PeerProducerCreateBroadcastResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (participant_id != other.participant_id) return false
        if (producerState != other.producerState) return false
        return true
    }

    override fun hashCode(): Int {
        // super.hashCode holds the cached hash, 0 while not yet computed
        var result = super.hashCode
        if (result == 0) {
            // Combines with multiplier 37, and a null state adds 0. Example: unknownFields hash 3,
            // id hash 4 and state hash 5 give (3 * 37 + 4) * 37 + 5 = 4260; Int math wraps on
            // overflow.
            result = unknownFields.hashCode() * 37 + participant_id.hashCode()
            result = result * 37 + (producerState?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * producer_state is omitted when null; the id always appears, passed through Wire's sanitize
     * helper.
     */
    override fun toString(): String = buildList {
        add("participant_id=${sanitize(participant_id)}")
        if (producerState != null) add("producer_state=$producerState")
    }.joinToString(prefix = "PeerProducerCreateBroadcastResponse{", separator = ", ", postfix = "}")

    companion object {
        val ADAPTER: ProtoAdapter<PeerProducerCreateBroadcastResponse> =
            object : ProtoAdapter<PeerProducerCreateBroadcastResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                PeerProducerCreateBroadcastResponse::class,
                "type.googleapis.com/media.edge.PeerProducerCreateBroadcastResponse",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
                override fun decode(reader: ProtoReader): PeerProducerCreateBroadcastResponse {
                    // An absent tag leaves these proto3 defaults, an empty id or a null state.
                    var participantId = ""
                    var producerState: ProducerState? = null
                    val token = reader.beginMessage()
                    while (true) {
                        // A -1 tag ends the message. A repeated tag 1 or 2 replaces the earlier
                        // value, and other tags are kept by readUnknownField for the final
                        // unknownFields.
                        when (val tag = reader.nextTag()) {
                            -1 -> {
                                return PeerProducerCreateBroadcastResponse(
                                    participant_id = participantId,
                                    producerState = producerState,
                                    unknownFields = reader.endMessageAndGetUnknownFields(token),
                                )
                            }
                            1 -> participantId = ProtoAdapter.STRING.decode(reader)
                            2 -> producerState = ProducerState.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                }

                override fun encode(writer: ProtoWriter, value: PeerProducerCreateBroadcastResponse) {
                    if (value.participant_id != "") {
                        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
                    }
                    // The nested state is written length-delimited under tag 2 only when present;
                    // the empty-id check above likewise omits the default string.
                    if (value.producerState != null) {
                        ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
                    }
                    writer.writeBytes(value.unknownFields)
                }

                // Reverse of the ProtoWriter order because this writer prepends. The resulting
                // bytes are field 1, field 2, then the unknownFields bytes, the same as the forward encode.
                override fun encode(writer: ReverseProtoWriter, value: PeerProducerCreateBroadcastResponse) {
                    writer.writeBytes(value.unknownFields)
                    if (value.producerState != null) {
                        ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
                    }
                    if (value.participant_id != "") {
                        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
                    }
                }

                override fun encodedSize(value: PeerProducerCreateBroadcastResponse): Int {
                    var size = value.unknownFields.size
                    if (value.participant_id != "") {
                        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_id)
                    }
                    // A nested message costs a tag byte, a length prefix and its body; for
                    // example, a state whose body is 3 bytes adds 1 + 1 + 3 = 5.
                    if (value.producerState != null) {
                        size += ProducerState.ADAPTER.encodedSizeWithTag(2, value.producerState)
                    }
                    return size
                }

                // Returns a copy with the id kept, the state redacted by its own adapter, and
                // unknown bytes cleared.
                override fun redact(value: PeerProducerCreateBroadcastResponse): PeerProducerCreateBroadcastResponse = PeerProducerCreateBroadcastResponse(
                    participant_id = value.participant_id,
                    producerState = value.producerState?.let(ProducerState.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY
                )
            }
    }
}
