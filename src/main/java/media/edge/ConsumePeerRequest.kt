/*
 * Holds one proto3 message with a plain string field and two nullable fields, and its Wire adapter
 * turns it to and from protobuf bytes. Callers build instances through the constructor, because
 * newBuilder always throws. ADAPTER sizes, writes (forward or reverse), reads and redacts the
 * message. Bytes for tags the adapter does not know are kept in unknownFields on decode and
 * written back on encode, so they survive a round trip and count toward equality.
 */
package media.edge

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
 * producing_peer_id is a plain proto3 string, so empty means unset and is not sent. paused and
 * producerId are nullable: null means absent, while a non-null false or empty string is still
 * written.
 */
class ConsumePeerRequest(
    val producing_peer_id: String = "",
    val paused: Boolean? = null,
    val producerId: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumePeerRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConsumePeerRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (producing_peer_id != other.producing_peer_id) return false
        if (paused != other.paused) return false
        if (producerId != other.producerId) return false
        return true
    }

    /**
     * The hash is cached in the Message base field, where 0 means not yet computed, so a real
     * result of 0 is recomputed on each call. It folds as ((unknownFields*37 + peer id)*37 +
     * paused)*37 + producerId, with null counting as 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + producing_peer_id.hashCode()
            result = result * 37 + (paused?.hashCode() ?: 0)
            result = result * 37 + (producerId?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """producing_peer_id=${sanitize(producing_peer_id)}"""
        if (paused != null) result += """paused=$paused"""
        // The printed label is producer_id although the property is producerId, and the string
        // value goes through sanitize before printing.
        if (producerId != null) result += """producer_id=${sanitize(producerId!!)}"""
        return result.joinToString(prefix = "ConsumePeerRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<ConsumePeerRequest> = object : ProtoAdapter<ConsumePeerRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            ConsumePeerRequest::class,
            "type.googleapis.com/media.edge.ConsumePeerRequest",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun encodedSize(value: ConsumePeerRequest): Int {
                var size = value.unknownFields.size
                if (value.producing_peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
                    value.producing_peer_id)
                // There is no null check here because the Wire adapter adds nothing for a null
                // value. A non-null false still costs 2 bytes: one key byte (2 << 3 = 16) and one
                // value byte.
                size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.paused)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.producerId)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ConsumePeerRequest) {
                if (value.producing_peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                    value.producing_peer_id)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.producerId)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so fields go in highest tag first
            // and unknown fields first of all. The result has the same byte order as the forward
            // encode.
            override fun encode(writer: ReverseProtoWriter, value: ConsumePeerRequest) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.producerId)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
                if (value.producing_peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                    value.producing_peer_id)
            }

            override fun decode(reader: ProtoReader): ConsumePeerRequest {
                var producing_peer_id: String = ""
                var paused: Boolean? = null
                var producerId: String? = null
                // forEachTag runs the block for each tag and returns the bytes of fields sent to
                // readUnknownField. If a tag repeats, the later value overwrites the earlier one.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producing_peer_id = ProtoAdapter.STRING.decode(reader)
                        2 -> paused = ProtoAdapter.BOOL.decode(reader)
                        3 -> producerId = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConsumePeerRequest(
                    producing_peer_id = producing_peer_id,
                    paused = paused,
                    producerId = producerId,
                    unknownFields = unknownFields
                )
            }

            // Keeps every known field unchanged and drops only unknownFields.
            override fun redact(value: ConsumePeerRequest): ConsumePeerRequest = ConsumePeerRequest(
                producing_peer_id = value.producing_peer_id,
                paused = value.paused,
                producerId = value.producerId,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
