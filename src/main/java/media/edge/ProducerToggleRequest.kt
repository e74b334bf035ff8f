/*
 * Proto3 request message with its adapter for encoding and decoding it as protobuf bytes. Both
 * fields use proto3 default skipping: an empty producer_id or a false pause is never written.
 * decode falls back to those same defaults, so an unset field and a default one read back the
 * same. Unread tags pass through unchanged in unknownFields until redact drops them.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Proto3 request that names a producer and says whether to pause it.
 */
@Suppress("NAME_SHADOWING")
class ProducerToggleRequest(
  val producer_id: String = "",
  val pause: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerToggleRequest, Nothing>(ADAPTER, unknownFields) {

  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerToggleRequest) return false
    // Unknown bytes take part in equality, so messages that differ only in unread tags are not
    // equal.
    if (unknownFields != other.unknownFields) return false
    if (producer_id != other.producer_id) return false
    if (pause != other.pause) return false
    return true
  }

  override fun hashCode(): Int {
    // The base message caches the hash; 0 means not computed yet.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + producer_id.hashCode()
      result = result * 37 + pause.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields are always listed, and the id passes through sanitize first.
    result += """producer_id=${sanitize(producer_id)}"""
    result += """pause=$pause"""
    return result.joinToString(prefix = "ProducerToggleRequest{", separator = ", ", postfix = "}")
  }


  companion object {
    val ADAPTER: ProtoAdapter<ProducerToggleRequest> = object : ProtoAdapter<ProducerToggleRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerToggleRequest::class, 
      "type.googleapis.com/media.edge.ProducerToggleRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(`value`: ProducerToggleRequest): Int {
        var size = value.unknownFields.size
        // Worked size: producer_id "p1" with pause true gives (1 key + 1 length + 2 bytes) + 2 =
        // 6.
        if (value.producer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.producer_id)
        if (value.pause != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.pause)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ProducerToggleRequest) {
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
        if (value.pause != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.pause)
        // Unknown bytes are appended after the known fields, which matches the order the reverse
        // writer produces.
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: ProducerToggleRequest) {
        // These bytes are written first because the reverse writer fills from the end, so they end
        // up last.
        writer.writeBytes(value.unknownFields)
        if (value.pause != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.pause)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
      }

      override fun decode(reader: ProtoReader): ProducerToggleRequest {
        var producerId: String = ""
        var pause: Boolean = false
        // forEachTag collects whatever readUnknownField consumes into the ByteString it returns.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> producerId = ProtoAdapter.STRING.decode(reader)
            2 -> pause = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerToggleRequest(
          producer_id = producerId,
          pause = pause,
          unknownFields = unknownFields
        )
      }

      // Fields are copied as they are; only unknownFields are cleared.
      override fun redact(`value`: ProducerToggleRequest): ProducerToggleRequest = ProducerToggleRequest(
        producer_id = value.producer_id,
        pause = value.pause,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
