/*
 * Models a proto3 message carrying a participant id string at tag 1 and an optional nested
 * ProducerState at tag 2, with unrecognized fields held as raw bytes. The companion ADAPTER
 * decodes by walking tags to the -1 end marker and encodes through either a forward or a reverse
 * writer. Every path skips an empty id and a null state, and encodedSize applies the same rule so
 * lengths agree with the written bytes. Encoding, sizing and redaction of the nested state are
 * delegated to ProducerState.ADAPTER.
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

class PeerProducerCloseBroadcastResponse(
    val participant_id: String = "",
    val producerState: ProducerState? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerProducerCloseBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Throws every time; no builder type exists, so modified copies come from the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")


    /**
     * Checks unknown bytes, then the id, then the state via its own equals; a null state equals
     * only another null state.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PeerProducerCloseBroadcastResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (participant_id != other.participant_id) return false
        if (producerState != other.producerState) return false
        return true
    }

    override fun hashCode(): Int {
        // super.hashCode holds the cached hash, 0 while not yet computed
        var result = super.hashCode
        if (result == 0) {
            // Folds each value in with factor 37, and a null state contributes 0. Example:
            // unknownFields hash 1, id hash 2 and no state give (1 * 37 + 2) * 37 + 0 = 1443;
            // overflow wraps.
            result = unknownFields.hashCode() * 37 + participant_id.hashCode()
            result = result * 37 + (producerState?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * The id is always listed, routed through Wire's sanitize helper, while producer_state appears
     * only when non-null.
     */
    override fun toString(): String = buildList {
        add("participant_id=${sanitize(participant_id)}")
        if (producerState != null) add("producer_state=$producerState")
    }.joinToString(prefix = "PeerProducerCloseBroadcastResponse{", separator = ", ", postfix = "}")

    companion object {
        val ADAPTER: ProtoAdapter<PeerProducerCloseBroadcastResponse> =
            object : ProtoAdapter<PeerProducerCloseBroadcastResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                PeerProducerCloseBroadcastResponse::class,
                "type.googleapis.com/media.edge.PeerProducerCloseBroadcastResponse",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
                override fun decode(reader: ProtoReader): PeerProducerCloseBroadcastResponse {
                    // These match the proto3 absent values, so a message lacking tag 1 or 2 yields
                    // an empty id or a null state.
                    var participantId = ""
                    var producerState: ProducerState? = null
                    val token = reader.beginMessage()
                    while (true) {
                        // Each tag 1 or 2 overwrites the earlier value, so the last occurrence
                        // wins; other tags are retained by readUnknownField.
                        when (val tag = reader.nextTag()) {
                            -1 -> {
                                return PeerProducerCloseBroadcastResponse(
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

                override fun encode(writer: ProtoWriter, value: PeerProducerCloseBroadcastResponse) {
                    // An empty id is not written because proto3 treats it as the default.
                    if (value.participant_id != "") {
                        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
                    }
                    if (value.producerState != null) {
                        ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
                    }
                    writer.writeBytes(value.unknownFields)
                }

                // Fields run in reverse relative to the ProtoWriter encode because this writer
                // fills from the end. The output still reads field 1, field 2, then the unknownFields bytes.
                override fun encode(writer: ReverseProtoWriter, value: PeerProducerCloseBroadcastResponse) {
                    writer.writeBytes(value.unknownFields)
                    if (value.producerState != null) {
                        ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
                    }
                    if (value.participant_id != "") {
                        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
                    }
                }

                override fun encodedSize(value: PeerProducerCloseBroadcastResponse): Int {
                    var size = value.unknownFields.size
                    // A string field costs a tag byte, a length prefix and the UTF-8 bytes: id
                    // "ab" adds 1 + 1 + 2 = 4.
                    if (value.participant_id != "") {
                        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_id)
                    }
                    if (value.producerState != null) {
                        size += ProducerState.ADAPTER.encodedSizeWithTag(2, value.producerState)
                    }
                    return size
                }

                // Keeps the id as is, redacts the nested state through its own adapter, and
                // discards unknown bytes.
                override fun redact(value: PeerProducerCloseBroadcastResponse): PeerProducerCloseBroadcastResponse = PeerProducerCloseBroadcastResponse(
                    participant_id = value.participant_id,
                    producerState = value.producerState?.let(ProducerState.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY
                )
            }
    }
}
