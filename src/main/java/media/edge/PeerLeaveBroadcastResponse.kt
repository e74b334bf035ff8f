/*
 * Defines a proto3 message holding only a participant id, plus the Wire adapter that writes it as
 * tag 1 and reads it back. proto3 strings have no presence, so an empty id is never written and
 * decodes back to empty; "no id" and "empty id" are the same value. Unrecognised tags survive in
 * unknownFields through decode, copy and re-encoding, and redact drops only those.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * participantId is never null; it defaults to an empty string, the proto3 default.
 */
class PeerLeaveBroadcastResponse(
    public val participantId: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PeerLeaveBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * This type has no builder; a Java caller that reaches this method gets an AssertionError, so
   * use copy instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError()

  /**
   * Two responses with the same id but different unknown bytes are unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerLeaveBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (participantId != other.participantId) return false
    return true
  }

  public override fun hashCode(): Int {
    // The value is cached in the inherited hashCode field after first use, with 0 meaning not yet
    // computed. The result is unknownFields' hash times 37 plus the id's hash.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participantId.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // The id is always printed after sanitize, even when it is empty.
    result += """participant_id=${sanitize(participantId)}"""
    return result.joinToString(prefix = "PeerLeaveBroadcastResponse{", separator = ", ", postfix =
        "}")
  }

  public fun copy(participantId: String = this.participantId, unknownFields: ByteString =
      this.unknownFields): PeerLeaveBroadcastResponse = PeerLeaveBroadcastResponse(participantId,
      unknownFields)

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerLeaveBroadcastResponse> = object :
        ProtoAdapter<PeerLeaveBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerLeaveBroadcastResponse::class, 
      "type.googleapis.com/media.edge.PeerLeaveBroadcastResponse",
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // An empty id adds nothing, leaving only the unknown bytes. An id of 10 ASCII characters
      // adds 12 bytes: key 10 (1 shl 3 or 2), the length 10, then the 10 bytes.
      public override fun encodedSize(`value`: PeerLeaveBroadcastResponse): Int {
        var size = value.unknownFields.size
        if (value.participantId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.participantId)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerLeaveBroadcastResponse) {
        if (value.participantId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participantId)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter,
          `value`: PeerLeaveBroadcastResponse) {
        // The reverse writer prepends, so the unknown bytes go first here in order to end up after
        // tag 1, as in the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.participantId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participantId)
      }

      public override fun decode(reader: ProtoReader): PeerLeaveBroadcastResponse {
        var participantId: String = ""
        // A repeated tag 1 overwrites the earlier id. Other tags are kept as raw bytes in
        // unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participantId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerLeaveBroadcastResponse(
          participantId = participantId,
          unknownFields = unknownFields
        )
      }

      // The id is kept as is; redaction only clears the unknown bytes.
      public override fun redact(`value`: PeerLeaveBroadcastResponse): PeerLeaveBroadcastResponse =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
