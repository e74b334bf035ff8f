/*
 * Holds a request to send one payload to a list of peers: repeated peer ids under tag 1, an
 * integer payload type under tag 2 and a string payload under tag 3. The adapter follows proto3
 * rules, so a zero type and an empty payload are left off the wire and come back as those same
 * defaults. Unrecognised tags survive a decode-and-encode round trip as raw bytes.
 */
package chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * The constructor parameter peer_ids is copied into the property of the same name in the body.
 * Only payload_type and payload are stored as given.
 */
class SendChatMessageToPeersRequest(
  peer_ids: List<String> = emptyList(),
  val payload_type: Int = 0,
  val payload: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToPeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Immutable copy of the ids, so the caller's list can be reused without affecting this request.
   */
  val peer_ids: List<String> = immutableCopyOf("peer_ids", peer_ids)

  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (peer_ids != other.peer_ids) return false
    if (payload_type != other.payload_type) return false
    if (payload != other.payload) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peer_ids.hashCode()
      result = result * 37 + payload_type
      // Fields are folded in declaration order with multiplier 37. Swapping two peer ids changes
      // the hash, just as it changes equals.
      result = result * 37 + payload.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Peer ids are shown only when there are some. payload_type and payload always print, with the
    // strings passed through sanitize so their separators stay readable.
    if (peer_ids.isNotEmpty()) result += """peer_ids=${sanitize(peer_ids)}"""
    result += """payload_type=$payload_type"""
    result += """payload=${sanitize(payload)}"""
    return result.joinToString(prefix = "SendChatMessageToPeersRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<SendChatMessageToPeersRequest> = object : ProtoAdapter<SendChatMessageToPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      SendChatMessageToPeersRequest::class, 
      "type.googleapis.com/socket.chat.SendChatMessageToPeersRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      override fun encodedSize(`value`: SendChatMessageToPeersRequest): Int {
        var size = value.unknownFields.size
        // Each id is written as its own tag-1 record, so ids ["a", "bc"] cost (1 + 1 + 1) + (1 + 1
        // + 2) = 7 bytes. A negative payload_type costs 11 bytes with its key.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.peer_ids)
        if (value.payload_type != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.payload_type)
        if (value.payload != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.payload)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SendChatMessageToPeersRequest) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.peer_ids)
        if (value.payload_type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.payload_type)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.payload)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds the buffer from its end, so the order is unknown bytes, tag 3,
      // tag 2, tag 1, which yields the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: SendChatMessageToPeersRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.payload)
        if (value.payload_type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.payload_type)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.peer_ids)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToPeersRequest {
        val peer_ids = mutableListOf<String>()
        var payload_type: Int = 0
        var payload: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Ids are appended in wire order, and duplicate ids are kept.
            1 -> peer_ids.add(ProtoAdapter.STRING.decode(reader))
            2 -> payload_type = ProtoAdapter.INT32.decode(reader)
            // If tags 2 or 3 repeat, the last value read wins.
            3 -> payload = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToPeersRequest(
          peer_ids = peer_ids,
          payload_type = payload_type,
          payload = payload,
          unknownFields = unknownFields
        )
      }

      // Returns a copy whose peer ids, payload type and payload are the same values, with only the
      // unknown bytes removed.
      override fun redact(`value`: SendChatMessageToPeersRequest): SendChatMessageToPeersRequest = SendChatMessageToPeersRequest(
        peer_ids = value.peer_ids,
        payload_type = value.payload_type,
        payload = value.payload,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
