/*
 * Carries a proto3 reply holding a status flag and an optional nested ProducerIdToConsumerMap,
 * with a Wire adapter for sizing, writing, reading and redacting it. The nested map is sized,
 * written, decoded and redacted through ProducerIdToConsumerMap.ADAPTER, so its wire form is
 * whatever that adapter defines. Fields with unknown tags are kept in unknownFields across decode
 * and encode.
 */
package media.edge

import app.media.ProducerIdToConsumerMap
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * status defaults to false and false is never written, so a decoded reply without tag 1 reads back
 * as false. consumer_ids_map is null when tag 2 is absent.
 */
class ConsumePeerResponse(
    val status: Boolean = false,
    val consumer_ids_map: ProducerIdToConsumerMap? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumePeerResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConsumePeerResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (status != other.status) return false
        if (consumer_ids_map != other.consumer_ids_map) return false
        return true
    }

    /**
     * Uses the same cached-hash scheme: 0 in the base field means not yet computed, and a null map
     * adds 0 to the fold.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + status.hashCode()
            result = result * 37 + (consumer_ids_map?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """status=$status"""
        if (consumer_ids_map != null) result += """consumer_ids_map=$consumer_ids_map"""
        return result.joinToString(prefix = "ConsumePeerResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<ConsumePeerResponse> = object : ProtoAdapter<ConsumePeerResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            ConsumePeerResponse::class,
            "type.googleapis.com/media.edge.ConsumePeerResponse",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun encodedSize(value: ConsumePeerResponse): Int {
                var size = value.unknownFields.size
                // Only true adds to the size, with key byte 8 (1 << 3) plus one value byte for 2
                // bytes in all. False adds nothing, matching both encode methods.
                if (value.status != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.status)
                if (value.consumer_ids_map != null) size += ProducerIdToConsumerMap.ADAPTER.encodedSizeWithTag(2,
                    value.consumer_ids_map)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ConsumePeerResponse) {
                if (value.status != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
                if (value.consumer_ids_map != null) ProducerIdToConsumerMap.ADAPTER.encodeWithTag(writer, 2,
                    value.consumer_ids_map)
                writer.writeBytes(value.unknownFields)
            }

            // Fields are written in reverse tag order because the reverse writer prepends. The
            // bytes come out as tag 1, then tag 2, then unknown fields.
            override fun encode(writer: ReverseProtoWriter, value: ConsumePeerResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.consumer_ids_map != null) ProducerIdToConsumerMap.ADAPTER.encodeWithTag(writer, 2,
                    value.consumer_ids_map)
                if (value.status != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
            }

            override fun decode(reader: ProtoReader): ConsumePeerResponse {
                var status: Boolean = false
                var consumer_ids_map: ProducerIdToConsumerMap? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> status = ProtoAdapter.BOOL.decode(reader)
                        // If tag 2 appears more than once, the later decoded map replaces the
                        // earlier one instead of merging with it.
                        2 -> consumer_ids_map = ProducerIdToConsumerMap.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConsumePeerResponse(
                    status = status,
                    consumer_ids_map = consumer_ids_map,
                    unknownFields = unknownFields
                )
            }

            // Redaction descends into the nested map through its own adapter and clears
            // unknownFields here. status passes through unchanged.
            override fun redact(value: ConsumePeerResponse): ConsumePeerResponse = ConsumePeerResponse(
                status = value.status,
                consumer_ids_map = value.consumer_ids_map?.let(ProducerIdToConsumerMap.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
