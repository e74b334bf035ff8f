/*
 * Carries a transport creation request: a consuming flag, an optional forceTcp flag and an
 * optional session description, serialized through the companion ADAPTER. consuming is a plain
 * Boolean that defaults to false, while forceTcp is nullable, so the codec can tell an unset
 * forceTcp from an explicit false. decode, both encoders and encodedSize all keep that split, so
 * forceTcp's presence survives a round trip.
 */
package app.media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class CreateTransportRequest(
  public val consuming: Boolean = false,
  public val forceTcp: Boolean? = null,
  public val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<CreateTransportRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CreateTransportRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (consuming != other.consuming) return false
    if (forceTcp != other.forceTcp) return false
    if (description != other.description) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consuming.hashCode()
      // A null forceTcp adds 0, while false adds Boolean false's hash, so the two states feed
      // different values into the hash.
      result = result * 37 + (forceTcp?.hashCode() ?: 0)
      result = result * 37 + (description?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // consuming is always printed; force_tcp and description appear only when they are non-null.
    result += """consuming=$consuming"""
    if (forceTcp != null) result += """force_tcp=$forceTcp"""
    if (description != null) result += """description=$description"""
    return result.joinToString(prefix = "CreateTransportRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<CreateTransportRequest> = object :
        ProtoAdapter<CreateTransportRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      CreateTransportRequest::class, 
      "type.googleapis.com/media.CreateTransportRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun decode(reader: ProtoReader): CreateTransportRequest {
        var consuming: Boolean = false
        // This stays null unless tag 2 appears, so the decoded request records whether the sender
        // set the flag at all.
        var forceTcp: Boolean? = null
        var description: SessionDescription? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> consuming = ProtoAdapter.BOOL.decode(reader)
            2 -> forceTcp = ProtoAdapter.BOOL.decode(reader)
            3 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return CreateTransportRequest(
          consuming = consuming,
          forceTcp = forceTcp,
          description = description,
          unknownFields = unknownFields
        )
      }

      public override fun encode(writer: ProtoWriter, value: CreateTransportRequest): Unit {
        // consuming is skipped at false, its proto3 default, because decode restores false when
        // tag 1 is missing.
        if (value.consuming != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.consuming)
        // There is no null check here because encodeWithTag writes nothing for null. An explicit
        // false is still written, which keeps the field present on the wire.
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.forceTcp)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 3, value.description)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields from the highest tag down.
      public override fun encode(writer: ReverseProtoWriter, value: CreateTransportRequest): Unit {
        // The reverse writer fills the buffer from the end, so writing unknown bytes first leaves
        // them after the known fields, as in the forward encoder.
        writer.writeBytes(value.unknownFields)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 3, value.description)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.forceTcp)
        if (value.consuming != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.consuming)
      }

      public override fun encodedSize(value: CreateTransportRequest): Int {
        var size = value.unknownFields.size
        if (value.consuming != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.consuming)
        // A non-null forceTcp is counted even when it is false, matching what encode writes.
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.forceTcp)
        if (value.description != null) size += SessionDescription.ADAPTER.encodedSizeWithTag(3, value.description)
        return size
      }

      // Copies both flags as they are, redacts the description through its own adapter and drops
      // the unknown fields.
      public override fun redact(value: CreateTransportRequest): CreateTransportRequest = CreateTransportRequest(
        consuming = value.consuming,
        forceTcp = value.forceTcp,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
