/*
 * Proto3 Wire message holding one peer id string at tag 1, shown as peer_id in toString, with the
 * companion ADAPTER doing size, encoding, decoding and redaction. The empty string is both the
 * default and the absent value: it is never written, and a message with no tag 1 decodes with the
 * default. Unknown tags are kept in unknownFields and written back after the known field.
 */
package livestream

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

class StageRequest(
  val peerId: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<StageRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so create instances with the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StageRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (peerId != other.peerId) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The cached hash is reused on later calls unless it works out to 0.
      result = result * 37 + peerId.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // peer_id is always shown, even when it is the empty default.
    result += """peer_id=${sanitize(peerId)}"""
    return result.joinToString(prefix = "StageRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<StageRequest> = object : ProtoAdapter<StageRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      StageRequest::class, 
      "type.googleapis.com/socket.livestreaming.StageRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun encodedSize(`value`: StageRequest): Int {
        var size = value.unknownFields.size
        // This test must match the one in both encode methods, since the size becomes the length
        // prefix when the message is nested. For peerId "p1" the size is 4: tag, length and two
        // characters.
        if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: StageRequest) {
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: StageRequest) {
        writer.writeBytes(value.unknownFields)
        // Unknown bytes go first because this writer prepends, so they land after tag 1.
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
      }

      override fun decode(reader: ProtoReader): StageRequest {
        var peerId: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 keeps only the last value read.
            1 -> peerId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return StageRequest(
          peerId = peerId,
          unknownFields = unknownFields
        )
      }

      // peerId passes through unchanged; only the unknown fields are dropped.
      override fun redact(`value`: StageRequest): StageRequest = StageRequest(
        peerId = value.peerId,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
