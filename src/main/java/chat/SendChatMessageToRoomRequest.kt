/*
 * Defines a proto3 request message that carries an integer payload_type and a string payload, plus
 * a companion ProtoAdapter that sizes, encodes, decodes and redacts it using the Wire runtime. A
 * field equal to its proto3 default (0 or "") is left off the wire, and decoding an absent field
 * gives back that same default. Tags the adapter does not recognize are kept as raw unknownFields
 * bytes and written back out, so a decode-then-encode round trip keeps them. Equality and hashing
 * include those unknown bytes.
 */
package chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class SendChatMessageToRoomRequest(
  val payload_type: Int = 0,
  val payload: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToRoomRequest, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToRoomRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (payload_type != other.payload_type) return false
    if (payload != other.payload) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, with zero meaning "not yet computed", so
    // a message whose real hash is 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // With payload_type 5, this step turns result h into h*37+5, so field order affects the
      // final hash.
      result = result * 37 + payload_type
      result = result * 37 + payload.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """payload_type=$payload_type"""
    // Only payload goes through Wire's sanitize; payload_type is printed as a plain number.
    result += """payload=${sanitize(payload)}"""
    return result.joinToString(prefix = "SendChatMessageToRoomRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<SendChatMessageToRoomRequest> = object :
        ProtoAdapter<SendChatMessageToRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      SendChatMessageToRoomRequest::class, 
      "type.googleapis.com/socket.chat.SendChatMessageToRoomRequest", 
      PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      // Must agree byte for byte with what encode writes: unknownFields plus each field that is
      // not at its default, counted with its tag.
      override fun encodedSize(`value`: SendChatMessageToRoomRequest): Int {
        var size = value.unknownFields.size
        if (value.payload_type != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.payload_type)
        if (value.payload != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.payload)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SendChatMessageToRoomRequest) {
        // Fields are written in ascending tag order, followed by the preserved unknown bytes.
        if (value.payload_type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.payload_type)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: SendChatMessageToRoomRequest) {
        // The reverse writer fills its buffer from the end, so these steps run in the opposite
        // order to give the same layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        if (value.payload_type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.payload_type)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToRoomRequest {
        // Defaults are set up front so that fields missing from the input decode as 0 and "". When
        // a tag repeats, the last value overwrites the earlier ones.
        var payload_type: Int = 0
        var payload: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> payload_type = ProtoAdapter.INT32.decode(reader)
            2 -> payload = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToRoomRequest(
          payload_type = payload_type,
          payload = payload,
          unknownFields = unknownFields
        )
      }

      // Keeps both fields as they are and drops only the unknown bytes.
      override fun redact(`value`: SendChatMessageToRoomRequest): SendChatMessageToRoomRequest = SendChatMessageToRoomRequest(
        payload_type = value.payload_type,
        payload = value.payload,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
