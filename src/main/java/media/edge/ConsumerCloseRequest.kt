/*
 * Holds a list of consumer id strings and an optional SessionDescription as an immutable proto3
 * message, and converts it to and from wire bytes through the companion ADAPTER. The decoder
 * builds a fresh instance from a ProtoReader. The two encoders and encodedSize walk the same tags
 * 1 and 2 and must agree on what they skip. Tags the adapter does not know are kept as raw bytes
 * in unknownFields and written back out, so they survive a decode and re-encode.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

class ConsumerCloseRequest(
  consumer_ids: List<String> = emptyList(),
  val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumerCloseRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Stores the result of immutableCopyOf rather than the caller's list, giving a read-only list;
   * equals, hashCode, toString and the adapter all read this property.
   */
  val consumerIds: List<String> =
      immutableCopyOf("consumer_ids", consumer_ids)

  // No builder exists for this message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumerCloseRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (consumerIds != other.consumerIds) return false
    if (description != other.description) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the Message base field, where 0 means not yet computed, so a hash that
    // really comes out as 0 is recomputed on every call; each step multiplies by 37 before adding
    // the next field, and a null description adds 0.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consumerIds.hashCode()
      result = result * 37 + (description?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out, so a default message prints as ConsumerCloseRequest{}.
    if (consumerIds.isNotEmpty()) result += """consumer_ids=${sanitize(consumerIds)}"""
    if (description != null) result += """description=$description"""
    return result.joinToString(prefix = "ConsumerCloseRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ConsumerCloseRequest> = object : ProtoAdapter<ConsumerCloseRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConsumerCloseRequest::class, 
      "type.googleapis.com/media.edge.ConsumerCloseRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun decode(reader: ProtoReader): ConsumerCloseRequest {
        val consumerIds = mutableListOf<String>()
        var description: SessionDescription? = null
        // The token from beginMessage must be handed back to endMessageAndGetUnknownFields after
        // the loop; in between, readUnknownField collects every tag other than 1 or 2.
        val unknownFields = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          when (tag) {
            -1 -> break
            // Each occurrence of tag 1 appends one id, so ids keep their wire order and duplicates
            // are kept.
            1 -> consumerIds.add(ProtoAdapter.STRING.decode(reader))
            2 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumerCloseRequest(
          consumer_ids = consumerIds,
          description = description,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      override fun encode(writer: ProtoWriter, value: ConsumerCloseRequest) {
        // An empty list writes nothing; each id goes out as its own tag-1 field.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.consumerIds)
        if (value.description != null) {
          SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        }
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: ConsumerCloseRequest) {
        // ReverseProtoWriter fills its output from the end backwards, so fields are visited in the
        // reverse of the forward encode and the bytes come out in the same order.
        writer.writeBytes(value.unknownFields)
        if (value.description != null) {
          SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        }
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.consumerIds)
      }

      override fun encodedSize(value: ConsumerCloseRequest): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.consumerIds)
        if (value.description != null) {
          size += SessionDescription.ADAPTER.encodedSizeWithTag(2, value.description)
        }
        return size
      }

      // Unknown fields are dropped and the description goes through its own adapter's redact; the
      // id list is kept as it is.
      override fun redact(value: ConsumerCloseRequest): ConsumerCloseRequest = ConsumerCloseRequest(
        consumer_ids = value.consumerIds,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
