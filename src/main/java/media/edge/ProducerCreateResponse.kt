/*
 * Immutable proto3 response carrying a flag, a producer id and an optional nested
 * SessionDescription, with the adapter that sizes, writes, reads and redacts it. Every adapter
 * step hands the nested message to SessionDescription.ADAPTER, so that adapter's rules decide its
 * bytes and its redaction. Tags 1, 2 and 4 are written only when they differ from their defaults,
 * and decode restores those defaults for missing tags.
 */
package media.edge

import app.media.SessionDescription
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
 * Immutable proto3 message. Tag 3 is not read here, so any tag 3 data is kept only inside
 * unknownFields.
 */
@Suppress("NAME_SHADOWING")
class ProducerCreateResponse(
  val status: Boolean = false,
  val producer_id: String = "",
  val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerCreateResponse, Nothing>(ADAPTER, unknownFields) {

  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerCreateResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    if (producer_id != other.producer_id) return false
    if (description != other.description) return false
    return true
  }

  override fun hashCode(): Int {
    // The base message caches the hash; 0 means not computed yet.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + status.hashCode()
      result = result * 37 + producer_id.hashCode()
      // A null description contributes 0 to the mix.
      result = result * 37 + (description?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """status=$status"""
    // producer_id is always listed, even when empty, while description appears only when present.
    result += """producer_id=${sanitize(producer_id)}"""
    if (description != null) result += """description=$description"""
    return result.joinToString(prefix = "ProducerCreateResponse{", separator = ", ", postfix = "}")
  }


  companion object {
    val ADAPTER: ProtoAdapter<ProducerCreateResponse> = object : ProtoAdapter<ProducerCreateResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerCreateResponse::class, 
      "type.googleapis.com/media.edge.ProducerCreateResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(`value`: ProducerCreateResponse): Int {
        var size = value.unknownFields.size
        // Worked size: status true with producer_id "abc" and no description gives 2 + (1 key + 1
        // length + 3 bytes) = 7.
        if (value.status != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.status)
        if (value.producer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.producer_id)
        // Tag 4 counts the nested message's own size plus its key and length prefix, which is what
        // the writers below emit.
        if (value.description != null) size += SessionDescription.ADAPTER.encodedSizeWithTag(4, value.description)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ProducerCreateResponse) {
        if (value.status != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.producer_id)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 4, value.description)
        // Unknown bytes go last, so any tag 3 data read earlier is written after tag 4 when
        // re-encoded, not in tag order.
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: ProducerCreateResponse) {
        // Steps run in the reverse of the forward encode. Because this writer fills from the end,
        // the final bytes come out the same.
        writer.writeBytes(value.unknownFields)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 4, value.description)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.producer_id)
        if (value.status != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
      }

      override fun decode(reader: ProtoReader): ProducerCreateResponse {
        var status: Boolean = false
        var producerId: String = ""
        var description: SessionDescription? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> status = ProtoAdapter.BOOL.decode(reader)
            2 -> producerId = ProtoAdapter.STRING.decode(reader)
            // A tag 4 seen again replaces the earlier description rather than merging with it.
            4 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerCreateResponse(
          status = status,
          producer_id = producerId,
          description = description,
          unknownFields = unknownFields
        )
      }

      // The nested description is redacted through its own adapter. unknownFields are dropped,
      // which also discards any tag 3 data.
      override fun redact(`value`: ProducerCreateResponse): ProducerCreateResponse = ProducerCreateResponse(
        status = value.status,
        producer_id = value.producer_id,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
