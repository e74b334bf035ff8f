/*
 * Carries one consumer id and a pause flag as a proto3 message, with the companion ADAPTER
 * converting between this immutable object and wire bytes. Decoding starts from the proto3
 * defaults, an empty string and false, and overwrites them with whatever tags 1 and 2 carry, so
 * fields absent from the wire come back as those defaults. Both encoders and encodedSize skip the
 * same default values and must stay in step, or the size will not match the bytes written.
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

class ConsumerToggleRequest(
  val consumer_id: String = "",
  val pause: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumerToggleRequest, Nothing>(ADAPTER, unknownFields) {
  // No builder exists for this message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumerToggleRequest) return false
    // Unknown fields take part in equality, so two requests with the same id and flag but
    // different unrecognised bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (consumer_id != other.consumer_id) return false
    if (pause != other.pause) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consumer_id.hashCode()
      result = result * 37 + pause.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields are printed even when they hold their defaults.
    result += """consumer_id=${sanitize(consumer_id)}"""
    result += """pause=$pause"""
    return result.joinToString(prefix = "ConsumerToggleRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ConsumerToggleRequest> = object : ProtoAdapter<ConsumerToggleRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConsumerToggleRequest::class, 
      "type.googleapis.com/media.edge.ConsumerToggleRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun decode(reader: ProtoReader): ConsumerToggleRequest {
        var consumerId = ""
        var pause = false
        val unknownFields = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          when (tag) {
            -1 -> break
            // A repeated tag 1 overwrites the earlier value, so the last one read wins.
            1 -> consumerId = ProtoAdapter.STRING.decode(reader)
            2 -> pause = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumerToggleRequest(
          consumer_id = consumerId,
          pause = pause,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      override fun encode(writer: ProtoWriter, value: ConsumerToggleRequest) {
        // Default values are skipped, because in proto3 an absent field reads back as its default;
        // an empty id with pause false produces no bytes beyond the unknown fields.
        if (value.consumer_id != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consumer_id)
        }
        if (value.pause != false) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.pause)
        }
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: ConsumerToggleRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.pause != false) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.pause)
        }
        if (value.consumer_id != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consumer_id)
        }
      }

      // This must count exactly what encode writes. For consumer_id "ab" and pause true, tag 1
      // takes 1 key byte, 1 length byte and 2 data bytes, and tag 2 takes 1 key byte and 1 value
      // byte. That is 6 bytes, plus any unknown fields.
      override fun encodedSize(value: ConsumerToggleRequest): Int {
        var size = value.unknownFields.size
        if (value.consumer_id != "") {
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.consumer_id)
        }
        if (value.pause != false) {
          size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.pause)
        }
        return size
      }

      // No field is marked for redaction, so only the unknown fields are removed.
      override fun redact(value: ConsumerToggleRequest): ConsumerToggleRequest = ConsumerToggleRequest(
        consumer_id = value.consumer_id,
        pause = value.pause,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
