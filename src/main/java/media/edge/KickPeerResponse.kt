/*
 * Wraps a single status string at tag 1 as a proto3 message with its own Wire adapter. On the
 * wire, an empty status is absent and decodes back to "". Unrecognized tags are collected during
 * decode, kept in unknownFields and re-emitted by both encoders. Identity covers status and those
 * unknown bytes, and the hash is computed once and stored in the Message base.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class KickPeerResponse(
  public val status: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<KickPeerResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * The builder type is Nothing, so this method can only throw.
   */
  public override fun newBuilder(): Nothing {
    throw AssertionError()
  }

  /**
   * Compares the unknown bytes before status. Any difference in either field makes two instances
   * unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KickPeerResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is cached in super.hashCode. Zero means uncomputed, so a genuine zero hash is
    // recomputed each time.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + status.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Produces a string like KickPeerResponse{status=...}, with the value passed through Wire's
   * sanitize before it is joined.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """status=${sanitize(status)}"""
    return result.joinToString(prefix = "KickPeerResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<KickPeerResponse> = object : ProtoAdapter<KickPeerResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickPeerResponse::class, 
      "type.googleapis.com/media.edge.KickPeerResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // The status is sized only when non-empty, matching the skip in both encoders. An empty
      // message with no unknown bytes sizes to 0.
      public override fun encodedSize(value: KickPeerResponse): Int {
        var size = value.unknownFields.size
        if (value.status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: KickPeerResponse) {
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
        writer.writeBytes(value.unknownFields)
      }

      // Writing backwards means the unknown bytes go first, so they land after tag 1 in the final
      // output.
      public override fun encode(writer: ReverseProtoWriter, value: KickPeerResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
      }

      // A missing tag 1 leaves status at "". When the tag repeats, the last occurrence is kept.
      public override fun decode(reader: ProtoReader): KickPeerResponse {
        var status: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return KickPeerResponse(
          status = status,
          unknownFields = unknownFields
        )
      }

      // Returns a copy that keeps status and has empty unknownFields.
      public override fun redact(value: KickPeerResponse): KickPeerResponse = KickPeerResponse(
        status = value.status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
