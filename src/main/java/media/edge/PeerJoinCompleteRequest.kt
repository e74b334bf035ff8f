/*
 * Declares a proto3 message with no fields, so its whole content on the wire is whatever unknown
 * bytes it carried when decoded. The adapter treats every incoming tag as unknown and keeps it.
 * Both encoders write those bytes back verbatim, and redaction discards them. Equality and hashing
 * depend only on unknownFields, while toString always prints the same text.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class PeerJoinCompleteRequest(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerJoinCompleteRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * With no builder type, this always throws AssertionError.
   */
  public override fun newBuilder(): Nothing {
    throw AssertionError()
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinCompleteRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * The hash is not cached here. It is recomputed from unknownFields on each call.
   */
  public override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * The text is fixed and never includes unknownFields, so two unequal instances can print alike.
   */
  public override fun toString(): String = "PeerJoinCompleteRequest{}"

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerJoinCompleteRequest> = object :
        ProtoAdapter<PeerJoinCompleteRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinCompleteRequest::class, 
      "type.googleapis.com/media.edge.PeerJoinCompleteRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // The size equals the number of unknown bytes. An instance built with defaults encodes to 0
      // bytes.
      public override fun encodedSize(value: PeerJoinCompleteRequest): Int {
        var size = value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, value: PeerJoinCompleteRequest) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: PeerJoinCompleteRequest) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): PeerJoinCompleteRequest {
        // Every tag goes to readUnknownField, so all the input is retained and written out again
        // on encode.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return PeerJoinCompleteRequest(
          unknownFields = unknownFields
        )
      }

      // Returns an instance with no content, equal to one built from the defaults.
      public override fun redact(value: PeerJoinCompleteRequest): PeerJoinCompleteRequest =
          PeerJoinCompleteRequest(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
