/*
 * Wraps one proto3 string, status, in an immutable Wire message with a companion ADAPTER for
 * sizing, writing, reading and redacting. newBuilder always throws, so instances come only from
 * the constructor. Tag 1 maps to status, and any other tag is preserved as unknownFields, then
 * written back after or before it depending on the writer.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class HostMediaControlForPeerResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  public val status: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<HostMediaControlForPeerResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists under proto3, so copies are made through the constructor.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is HostMediaControlForPeerResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    return true
  }

  /**
   * The result is cached in the base class, where 0 means empty. A computed value of exactly 0 is
   * simply recomputed on the next call.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + status.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """status=${sanitize(status)}"""
    return result.joinToString(prefix = "HostMediaControlForPeerResponse{", separator = ", ",
        postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<HostMediaControlForPeerResponse> = object :
        ProtoAdapter<HostMediaControlForPeerResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      HostMediaControlForPeerResponse::class, 
      "type.googleapis.com/media.edge.HostMediaControlForPeerResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: HostMediaControlForPeerResponse): Int {
        var size = value.unknownFields.size
        // A status of "" is the default and adds nothing. "done" adds 1 key byte, 1 length byte
        // and 4 text bytes, which is 6.
        if (value.status != "") size += STRING.encodedSizeWithTag(1, value.status)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: HostMediaControlForPeerResponse):
          Unit {
        if (value.status != "") STRING.encodeWithTag(writer, 1, value.status)
        writer.writeBytes(value.unknownFields)
      }

      // Unknown bytes are written first because this writer builds backward, which leaves them
      // after tag 1 in the final output.
      public override fun encode(writer: ReverseProtoWriter,
          `value`: HostMediaControlForPeerResponse): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.status != "") STRING.encodeWithTag(writer, 1, value.status)
      }

      public override fun decode(reader: ProtoReader): HostMediaControlForPeerResponse {
        var status: String = ""
        // Each tag 1 overwrites status, so the last one wins. Tags it doesn't recognize are read
        // into the returned unknown bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> status = STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostMediaControlForPeerResponse(
          status = status,
          unknownFields = unknownFields
        )
      }

      // status is kept because it is not marked for redaction, and the unknown fields are dropped.
      public override
          fun redact(`value`: HostMediaControlForPeerResponse): HostMediaControlForPeerResponse =
          HostMediaControlForPeerResponse(
        status = value.status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
