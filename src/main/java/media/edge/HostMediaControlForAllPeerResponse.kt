/*
 * Holds a single proto3 text field, status, in an immutable Wire message, and supplies the ADAPTER
 * that sizes, writes, reads and redacts it. Create instances through the constructor, because
 * newBuilder always throws. Decode fills status from tag 1 and keeps every other tag as
 * unknownFields, and both encode paths write those bytes back out.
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

public class HostMediaControlForAllPeerResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  public val status: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<HostMediaControlForAllPeerResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Proto3 Wire messages have no builder, so a modified copy has to be made by calling the
   * constructor with named arguments.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is HostMediaControlForAllPeerResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    return true
  }

  /**
   * The result is cached in the base class field, where 0 means not yet computed. If the combined
   * value happens to be 0, it is recomputed on every call, which is slower but still correct.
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
    return result.joinToString(prefix = "HostMediaControlForAllPeerResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<HostMediaControlForAllPeerResponse> = object :
        ProtoAdapter<HostMediaControlForAllPeerResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      HostMediaControlForAllPeerResponse::class, 
      "type.googleapis.com/media.edge.HostMediaControlForAllPeerResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: HostMediaControlForAllPeerResponse): Int {
        var size = value.unknownFields.size
        // An empty status is the proto3 default and is not written. With no unknown fields, status
        // "" therefore encodes to 0 bytes, while "ok" costs 1 key byte, 1 length byte and 2 text
        // bytes, for 4 in total.
        if (value.status != "") size += STRING.encodedSizeWithTag(1, value.status)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: HostMediaControlForAllPeerResponse):
          Unit {
        if (value.status != "") STRING.encodeWithTag(writer, 1, value.status)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its output from the end. Writing unknownFields first places them
      // after field 1, which gives the same byte layout as the forward encode.
      public override fun encode(writer: ReverseProtoWriter,
          `value`: HostMediaControlForAllPeerResponse): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.status != "") STRING.encodeWithTag(writer, 1, value.status)
      }

      public override fun decode(reader: ProtoReader): HostMediaControlForAllPeerResponse {
        var status: String = ""
        // If tag 1 appears more than once, the last value wins. Unrecognized tags are read into
        // the returned ByteString instead of being dropped.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> status = STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostMediaControlForAllPeerResponse(
          status = status,
          unknownFields = unknownFields
        )
      }

      // No field is marked for redaction, so status is kept and only the unknown fields are
      // cleared.
      public override
          fun redact(`value`: HostMediaControlForAllPeerResponse): HostMediaControlForAllPeerResponse =
          HostMediaControlForAllPeerResponse(
        status = value.status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
