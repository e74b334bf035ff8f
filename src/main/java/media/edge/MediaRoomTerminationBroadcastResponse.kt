/*
 * Represents a proto3 message that carries one reason string at tag 1, and supplies the Wire
 * adapter used to size, write, read and redact it. Both writer paths skip an empty reason and then
 * emit the retained unknown bytes so they follow the known field. decode rebuilds the message tag
 * by tag and sends every tag other than 1 into unknownFields. equals, hashCode and toString all
 * depend on reason, and the first two also depend on the unknown bytes.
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

public class MediaRoomTerminationBroadcastResponse(
  public val reason: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<MediaRoomTerminationBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder is generated for this type, so this always throws.
   */
  public override fun newBuilder(): Nothing {
    throw AssertionError()
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is MediaRoomTerminationBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (reason != other.reason) return false
    return true
  }

  /**
   * The hash is stored in super.hashCode after the first computation. While that value is 0, the
   * hash is rebuilt from unknownFields and reason.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + reason.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Only reason is printed, via sanitize. unknownFields are never shown.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """reason=${sanitize(reason)}"""
    return result.joinToString(prefix = "MediaRoomTerminationBroadcastResponse{", separator =
        ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<MediaRoomTerminationBroadcastResponse> =
        object : ProtoAdapter<MediaRoomTerminationBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      MediaRoomTerminationBroadcastResponse::class, 
      "type.googleapis.com/media.edge.MediaRoomTerminationBroadcastResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // A reason of "ended" adds 7 bytes: one key byte, one length byte and five characters. An
      // empty reason adds nothing.
      public override fun encodedSize(value: MediaRoomTerminationBroadcastResponse): Int {
        var size = value.unknownFields.size
        if (value.reason != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.reason)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: MediaRoomTerminationBroadcastResponse)
          {
        // The known field is written first, and the unknown bytes are copied verbatim after it.
        if (value.reason != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.reason)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter,
          value: MediaRoomTerminationBroadcastResponse) {
        // Reversed order compared with the forward encoder, because ReverseProtoWriter builds the
        // output from the end.
        writer.writeBytes(value.unknownFields)
        if (value.reason != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.reason)
      }

      public override fun decode(reader: ProtoReader): MediaRoomTerminationBroadcastResponse {
        var reason: String = ""
        // Tag 1 replaces any earlier reason. All other tags are read as unknown and returned as
        // the unknownFields bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> reason = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return MediaRoomTerminationBroadcastResponse(
          reason = reason,
          unknownFields = unknownFields
        )
      }

      // Only the unknown fields are removed, and reason is kept unchanged.
      public override fun redact(value: MediaRoomTerminationBroadcastResponse):
          MediaRoomTerminationBroadcastResponse = MediaRoomTerminationBroadcastResponse(
        reason = value.reason,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
