/*
 * Defines a proto3 request naming a producer by id and optionally carrying a nested
 * SessionDescription, plus its Wire adapter for byte size, forward and reverse encoding, decoding
 * and redaction. SessionDescription.ADAPTER handles the description at each step, so its contents
 * are sized, written and read there. Unknown tags are kept in unknownFields and written after the
 * known fields.
 */
package media.edge

import app.media.SessionDescription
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
 * An empty producer_id looks the same on the wire as one never set, since empty strings are not
 * written. description may be null.
 */
class ProducerCloseRequest(
    val producer_id: String = "",
    val description: SessionDescription? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerCloseRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProducerCloseRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (producer_id != other.producer_id) return false
        if (description != other.description) return false
        return true
    }

    /**
     * The hash is cached with 0 meaning not yet computed: (unknownFields*37 + producer_id)*37 +
     * description, where a null description adds 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + producer_id.hashCode()
            result = result * 37 + (description?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """producer_id=${sanitize(producer_id)}"""
        // description prints through its own toString, while producer_id goes through sanitize
        // first.
        if (description != null) result += """description=$description"""
        return result.joinToString(prefix = "ProducerCloseRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<ProducerCloseRequest> = object : ProtoAdapter<ProducerCloseRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            ProducerCloseRequest::class,
            "type.googleapis.com/media.edge.ProducerCloseRequest",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            // This size must equal the bytes written by both encode methods, so it uses the same
            // default checks: nothing for an empty id or a null description.
            override fun encodedSize(value: ProducerCloseRequest): Int {
                var size = value.unknownFields.size
                if (value.producer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.producer_id)
                if (value.description != null) size += SessionDescription.ADAPTER.encodedSizeWithTag(2,
                    value.description)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ProducerCloseRequest) {
                if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
                if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer prepends, so unknown fields and then the description are written
            // before the id, giving the forward byte order tag 1, tag 2, unknown fields.
            override fun encode(writer: ReverseProtoWriter, value: ProducerCloseRequest) {
                writer.writeBytes(value.unknownFields)
                if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
                if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
            }

            override fun decode(reader: ProtoReader): ProducerCloseRequest {
                var producer_id: String = ""
                var description: SessionDescription? = null
                // Each known tag overwrites its local variable, so the last occurrence wins. Other
                // tags go to unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producer_id = ProtoAdapter.STRING.decode(reader)
                        2 -> description = SessionDescription.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ProducerCloseRequest(
                    producer_id = producer_id,
                    description = description,
                    unknownFields = unknownFields
                )
            }

            // Keeps producer_id, redacts description through its own adapter, and drops
            // unknownFields.
            override fun redact(value: ProducerCloseRequest): ProducerCloseRequest = ProducerCloseRequest(
                producer_id = value.producer_id,
                description = value.description?.let(SessionDescription.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
