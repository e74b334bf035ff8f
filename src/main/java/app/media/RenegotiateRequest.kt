/*
 * Carries a transport id and an optional nested SessionDescription as an immutable proto3 message,
 * converted to and from protobuf bytes by the companion ADAPTER. The ADAPTER hands the nested part
 * to SessionDescription.ADAPTER for sizing, encoding, decoding and redaction. An empty transport
 * id is not written and decodes back to empty; a null description is not written and decodes back
 * to null. Unknown tags are kept and written after the known fields.
 */
package app.media

import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class RenegotiateRequest(
  public val transport_id: String = "",
  public val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<RenegotiateRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; use the constructor and copy instead.
   */
  public override fun newBuilder(): Nothing = throw
      UnsupportedOperationException("Builders are deprecated and only available in wire-schema-version 2.x and earlier. Use the constructor directly, and then Message.copy().")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RenegotiateRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (transport_id != other.transport_id) return false
    if (description != other.description) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + transport_id.hashCode()
      // A null description contributes 0 here, since Kotlin's hashCode on a null reference returns
      // 0.
      result = result * 37 + description.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """transport_id=${sanitize(transport_id)}"""
    // Omitted when null; a present description prints through its own toString.
    if (description != null) result += """description=$description"""
    return result.joinToString(prefix = "RenegotiateRequest{", separator = ", ", postfix = "}")
  }

  /**
   * Only the description and unknown bytes can be changed, and both default to the current values,
   * so copy() with no arguments gives an equal message with the same transport_id.
   */
  public fun copy(
      description: SessionDescription? = this.description,
      unknownFields: ByteString = this.unknownFields
  ): RenegotiateRequest = RenegotiateRequest(
      transport_id = transport_id,
      description = description,
      unknownFields = unknownFields
  )

  public companion object {
    public val ADAPTER: ProtoAdapter<RenegotiateRequest> = object :
        ProtoAdapter<RenegotiateRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      RenegotiateRequest::class, 
      "type.googleapis.com/media.RenegotiateRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun encodedSize(`value`: RenegotiateRequest): Int {
        var size = value.unknownFields.size
        if (value.transport_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.transport_id)
        // No presence check is made: a null description adds nothing, while a present one is
        // always counted under tag 2, even if all of its own fields are defaults.
        size += SessionDescription.ADAPTER.encodedSizeWithTag(2, value.description)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: RenegotiateRequest): Unit {
        if (value.transport_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.transport_id)
        SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: RenegotiateRequest): Unit {
        writer.writeBytes(value.unknownFields)
        // Unknown bytes first, then tag 2, then tag 1, because the reverse writer prepends and
        // this gives the same order as the forward encode.
        SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        if (value.transport_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.transport_id)
      }

      public override fun decode(reader: ProtoReader): RenegotiateRequest {
        var transport_id: String = ""
        var description: SessionDescription? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> transport_id = ProtoAdapter.STRING.decode(reader)
            // A second tag 2 replaces the first description rather than merging the two.
            2 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return RenegotiateRequest(
          transport_id = transport_id,
          description = description,
          unknownFields = unknownFields
        )
      }

      // Unlike a plain field copy, the nested description is also passed through its own adapter's
      // redact, while a null description stays null through the safe call.
      public override fun redact(`value`: RenegotiateRequest): RenegotiateRequest =
          value.copy(
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
