/*
 * Defines a proto3 response message that wraps at most one Peer at tag 1, with a Wire adapter that
 * passes the nested value to Peer.ADAPTER. A null peer writes nothing, so an empty response is
 * zero bytes plus any retained unknown fields. Decoding such input gives peer = null.
 */
package socket.room

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

class PeerInfoResponse(
  val peer: Peer? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerInfoResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; build instances with the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerInfoResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (peer != other.peer) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (peer?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (peer != null) result += """peer=$peer"""
    return result.joinToString(prefix = "PeerInfoResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerInfoResponse> = object : ProtoAdapter<PeerInfoResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerInfoResponse::class, 
      "type.googleapis.com/socket.room.PeerInfoResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: PeerInfoResponse): Int {
        var size = value.unknownFields.size
        // The nested Peer is length-delimited, so its cost is the key, a length prefix and
        // Peer.ADAPTER.encodedSize of the peer.
        if (value.peer != null) size += Peer.ADAPTER.encodedSizeWithTag(1, value.peer)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerInfoResponse) {
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: PeerInfoResponse) {
        writer.writeBytes(value.unknownFields)
        // With one known field, the reverse order only needs the unknown bytes written before it.
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
      }

      public override fun decode(reader: ProtoReader): PeerInfoResponse {
        var peer: Peer? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 replaces the earlier peer instead of merging with it.
            1 -> peer = Peer.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerInfoResponse(
          peer = peer,
          unknownFields = unknownFields
        )
      }

      // Redaction goes down through Peer and PeerFlags, removing unknown fields at every level.
      override fun redact(`value`: PeerInfoResponse): PeerInfoResponse =
          PeerInfoResponse(value.peer?.let(Peer.ADAPTER::redact), ByteString.EMPTY)
    }
  }
}
