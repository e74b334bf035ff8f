/*
 * Wraps a single optional SessionDescription under tag 1 as a proto3 message and converts it
 * through the companion ADAPTER. A missing tag 1 decodes to null, and a null description writes
 * nothing. An empty response therefore encodes to just its unknown fields, which may be zero
 * bytes.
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
import okio.ByteString

class ProducerClosingResponse(
  val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerClosingResponse, Nothing>(ADAPTER, unknownFields) {
  // No builder exists for this message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerClosingResponse) return false
    // Unrecognised bytes count toward equality, so equal descriptions alone do not make two
    // responses equal.
    if (unknownFields != other.unknownFields) return false
    if (description != other.description) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null description contributes 0 to the cached hash.
      result = result * 37 + (description?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (description != null) result += """description=$description"""
    return result.joinToString(prefix = "ProducerClosingResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ProducerClosingResponse> = object : ProtoAdapter<ProducerClosingResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerClosingResponse::class, 
      "type.googleapis.com/media.edge.ProducerClosingResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun decode(reader: ProtoReader): ProducerClosingResponse {
        var description: SessionDescription? = null
        val unknownFields = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          when (tag) {
            -1 -> break
            // The nested message is read by SessionDescription's own adapter from the
            // length-delimited bytes of tag 1; if tag 1 appears twice, the later value replaces
            // the earlier one.
            1 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerClosingResponse(
          description = description,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      override fun encode(writer: ProtoWriter, value: ProducerClosingResponse) {
        if (value.description != null) {
          SessionDescription.ADAPTER.encodeWithTag(writer, 1, value.description)
        }
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: ProducerClosingResponse) {
        // Unknown fields go first here so that, in a writer filling from the end, they land last,
        // as in the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.description != null) {
          SessionDescription.ADAPTER.encodeWithTag(writer, 1, value.description)
        }
      }

      // For a present description, encodedSizeWithTag counts the key, the length prefix and the
      // nested body, which is what the encoders write.
      override fun encodedSize(value: ProducerClosingResponse): Int {
        var size = value.unknownFields.size
        if (value.description != null) {
          size += SessionDescription.ADAPTER.encodedSizeWithTag(1, value.description)
        }
        return size
      }

      // Redaction is handed to SessionDescription's adapter, and unknown fields are dropped.
      override fun redact(value: ProducerClosingResponse): ProducerClosingResponse = ProducerClosingResponse(
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
