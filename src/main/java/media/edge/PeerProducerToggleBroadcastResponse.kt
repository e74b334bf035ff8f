/*
 * Models a proto3 message carrying a participant id and an optional nested ProducerState, with a
 * Wire adapter that sizes, encodes, decodes and redacts it. Both known fields are skipped on the
 * wire when at their defaults (empty string or null), so an all-default message encodes to its
 * unknownFields alone. The nested state goes through ProducerState.ADAPTER in every adapter path,
 * and unknown tags are carried along in unknownFields.
 */
package media.edge

import app.media.ProducerState
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Instances are built only through this constructor, since newBuilder throws AssertionError. The
 * defaults match what decode yields for missing fields.
 */
class PeerProducerToggleBroadcastResponse(
    val participant_id: String = "",
    val producer_state: ProducerState? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerProducerToggleBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    /**
     * Equality includes unknownFields, so two messages with the same participant and state but
     * different kept unknown bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PeerProducerToggleBroadcastResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (participant_id != other.participant_id) return false
        if (producer_state != other.producer_state) return false
        return true
    }

    /**
     * The hash is cached with 0 meaning not yet computed, folded as (unknownFields*37 +
     * participant_id)*37 + state, with a null state counting as 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + participant_id.hashCode()
            result = result * 37 + (producer_state?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // participant_id is always printed, even when empty, while producer_state appears only
        // when non-null.
        result += """participant_id=${sanitize(participant_id)}"""
        if (producer_state != null) result += """producer_state=$producer_state"""
        return result.joinToString(prefix = "PeerProducerToggleBroadcastResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<PeerProducerToggleBroadcastResponse> = object : ProtoAdapter<PeerProducerToggleBroadcastResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            PeerProducerToggleBroadcastResponse::class,
            "type.googleapis.com/media.edge.PeerProducerToggleBroadcastResponse",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun encodedSize(value: PeerProducerToggleBroadcastResponse): Int {
                var size = value.unknownFields.size
                // Field 1 holding a 3-byte UTF-8 id costs 5 bytes: one key byte (1 << 3 | 2 = 10),
                // one length byte and three content bytes.
                if (value.participant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_id)
                if (value.producer_state != null) size += ProducerState.ADAPTER.encodedSizeWithTag(2, value.producer_state)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PeerProducerToggleBroadcastResponse) {
                if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
                if (value.producer_state != null) ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producer_state)
                writer.writeBytes(value.unknownFields)
            }

            // Unknown fields go in first and tag 1 last because the reverse writer prepends, which
            // yields the forward order tag 1, tag 2, unknown fields.
            override fun encode(writer: ReverseProtoWriter, value: PeerProducerToggleBroadcastResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.producer_state != null) ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producer_state)
                if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
            }

            override fun decode(reader: ProtoReader): PeerProducerToggleBroadcastResponse {
                var participant_id: String = ""
                var producer_state: ProducerState? = null
                // Unmatched tags are collected by readUnknownField into the returned bytes. A
                // repeated tag 2 keeps only the last decoded state.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> participant_id = ProtoAdapter.STRING.decode(reader)
                        2 -> producer_state = ProducerState.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PeerProducerToggleBroadcastResponse(
                    participant_id = participant_id,
                    producer_state = producer_state,
                    unknownFields = unknownFields
                )
            }

            // The nested state is redacted by its own adapter, participant_id is kept, and
            // unknownFields is emptied.
            override fun redact(value: PeerProducerToggleBroadcastResponse): PeerProducerToggleBroadcastResponse = PeerProducerToggleBroadcastResponse(
                participant_id = value.participant_id,
                producer_state = value.producer_state?.let(ProducerState.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
