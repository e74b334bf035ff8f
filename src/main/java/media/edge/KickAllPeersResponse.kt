/*
 * Defines an immutable proto3 message with one string field, status at tag 1, together with the
 * Wire adapter that sizes, encodes, decodes and redacts it. decode builds an instance from a
 * ProtoReader, and encode writes it back. Tags the adapter does not recognize are kept in
 * unknownFields, so a decode and encode round trip preserves them. equals and hashCode both cover
 * status and unknownFields, and hashCode caches its value in the Message base.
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

public class KickAllPeersResponse(
  public val status: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<KickAllPeersResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * The builder type is Nothing, so no builder exists and calling this always throws. Build a new
   * instance with the named constructor arguments instead.
   */
  public override fun newBuilder(): Nothing {
    throw AssertionError()
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KickAllPeersResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    return true
  }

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
    return result.joinToString(prefix = "KickAllPeersResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<KickAllPeersResponse> = object : ProtoAdapter<KickAllPeersResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickAllPeersResponse::class, 
      "type.googleapis.com/media.edge.KickAllPeersResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // Returns the byte count that encode writes, and must stay in step with it. An empty status
      // adds nothing. A status of "ok" adds 4 bytes: one key byte for tag 1, one length byte and
      // two UTF-8 bytes.
      public override fun encodedSize(value: KickAllPeersResponse): Int {
        var size = value.unknownFields.size
        if (value.status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: KickAllPeersResponse) {
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end backwards. Writing unknownFields first
      // here places them after status, which gives the same layout as the forward encoder.
      public override fun encode(writer: ReverseProtoWriter, value: KickAllPeersResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
      }

      public override fun decode(reader: ProtoReader): KickAllPeersResponse {
        var status: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each read overwrites the last, so the final value
            // wins.
            1 -> status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return KickAllPeersResponse(
          status = status,
          unknownFields = unknownFields
        )
      }

      // Copies status unchanged and drops the unknown fields.
      public override fun redact(value: KickAllPeersResponse): KickAllPeersResponse = KickAllPeersResponse(
        status = value.status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
