/*
 * Defines a request with no fields of its own. Its only content is whatever unknownFields it
 * carries, and its ADAPTER reads, sizes, writes and redacts just those bytes. An instance built
 * with the default argument encodes to zero bytes, and any tags a sender includes survive a decode
 * and re-encode unchanged.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

public class KickAllPeersRequest(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<KickAllPeersRequest, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KickAllPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * This hash is not cached like the other messages' hashes, since it only delegates to the
   * unknown bytes.
   */
  public override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * No entries are ever added, so this always returns "KickAllPeersRequest{}", whatever unknown
   * fields are present.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    return result.joinToString(prefix = "KickAllPeersRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<KickAllPeersRequest> = object :
        ProtoAdapter<KickAllPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickAllPeersRequest::class, 
      "type.googleapis.com/media.edge.KickAllPeersRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: KickAllPeersRequest): Int {
        var size = value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: KickAllPeersRequest): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: KickAllPeersRequest): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): KickAllPeersRequest {
        // Every tag is routed to readUnknownField, so none is treated as a known field.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return KickAllPeersRequest(
          unknownFields = unknownFields
        )
      }

      // The result is equal to KickAllPeersRequest() and encodes to 0 bytes.
      public override fun redact(`value`: KickAllPeersRequest): KickAllPeersRequest = KickAllPeersRequest(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
