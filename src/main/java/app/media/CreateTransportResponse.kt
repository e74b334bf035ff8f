/*
 * Models the reply to a transport creation: the new transport's id, an optional session
 * description and an optional transcription flag, encoded and decoded by the companion ADAPTER.
 * decode collects fields into locals, keeps unmatched tags as unknown bytes, and builds the
 * immutable message once every tag is read. The forward encoder, the reverse encoder and
 * encodedSize share one rule per field. The id is skipped when empty, the description when null,
 * and the flag only when null, so an explicit false survives a round trip.
 */
package app.media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class CreateTransportResponse(
  public val transport_id: String = """""",
  public val description: SessionDescription? = null,
  public val transcriptionEnabled: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<CreateTransportResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CreateTransportResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (transport_id != other.transport_id) return false
    if (description != other.description) return false
    // The nullable flag is compared directly, so a response with null is not equal to one with
    // false.
    if (transcriptionEnabled != other.transcriptionEnabled) return false
    return true
  }

  public override fun hashCode(): Int {
    // On first use this computes ((unknown*37 + id)*37 + description)*37 + flag, where each null
    // part counts as 0, and stores the result for later calls.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + transport_id.hashCode()
      result = result * 37 + (description?.hashCode() ?: 0)
      result = result * 37 + (transcriptionEnabled?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // transport_id is printed even when empty; the optional fields are printed only when non-null.
    result += """transport_id=${sanitize(transport_id)}"""
    if (description != null) result += """description=$description"""
    if (transcriptionEnabled != null) result += """transcription_enabled=$transcriptionEnabled"""
    return result.joinToString(prefix = "CreateTransportResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<CreateTransportResponse> = object :
        ProtoAdapter<CreateTransportResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      CreateTransportResponse::class, 
      "type.googleapis.com/media.CreateTransportResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun decode(reader: ProtoReader): CreateTransportResponse {
        var transportId: String = """"""
        var description: SessionDescription? = null
        var transcriptionEnabled: Boolean? = null
        // Each branch assigns rather than merges, so the last occurrence of a repeated tag wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> transportId = ProtoAdapter.STRING.decode(reader)
            2 -> description = SessionDescription.ADAPTER.decode(reader)
            3 -> transcriptionEnabled = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return CreateTransportResponse(
          transport_id = transportId,
          description = description,
          transcriptionEnabled = transcriptionEnabled,
          unknownFields = unknownFields
        )
      }

      public override fun encode(writer: ProtoWriter, value: CreateTransportResponse): Unit {
        // An empty id is the proto3 default and is not written; decode gives the empty string
        // back.
        if (value.transport_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transport_id)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        // A null flag produces no bytes, so only a set value, true or false, reaches the wire.
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.transcriptionEnabled)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields from the highest tag down.
      public override fun encode(writer: ReverseProtoWriter, value: CreateTransportResponse): Unit {
        // Unknown bytes go first because this writer builds the output back to front, which leaves
        // them last in the result.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.transcriptionEnabled)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        if (value.transport_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transport_id)
      }

      public override fun encodedSize(value: CreateTransportResponse): Int {
        var size = value.unknownFields.size
        // Sums sizes under the same conditions that encode uses; any mismatch would corrupt the
        // length written for this message.
        if (value.transport_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.transport_id)
        if (value.description != null) size += SessionDescription.ADAPTER.encodedSizeWithTag(2, value.description)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.transcriptionEnabled)
        return size
      }

      // Keeps the id and flag, redacts the description through its own adapter and clears the
      // unknown fields.
      public override fun redact(value: CreateTransportResponse): CreateTransportResponse = CreateTransportResponse(
        transport_id = value.transport_id,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        transcriptionEnabled = value.transcriptionEnabled,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
