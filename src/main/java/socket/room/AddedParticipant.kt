/*
 * Describes a participant with an id, an optional name and picture, and a custom participant id,
 * as a proto3 message handled by the companion ADAPTER. id and custom_participant_id follow proto3
 * defaults and are skipped when empty. name and picture are nullable and are written whenever they
 * are set, so an absent value and an empty value stay distinct. decode fills each field from its
 * tag and keeps unrecognized tags as unknown bytes, which the encoders write back after the known
 * fields.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

class AddedParticipant(
  public val id: String = "",
  public val name: String? = null,
  public val picture: String? = null,
  public val custom_participant_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AddedParticipant, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AddedParticipant) return false
    if (unknownFields != other.unknownFields) return false
    if (id != other.id) return false
    if (name != other.name) return false
    if (picture != other.picture) return false
    if (custom_participant_id != other.custom_participant_id) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + id.hashCode()
      // A null name or picture contributes 0 at its step of the hash.
      result = result * 37 + (name?.hashCode() ?: 0)
      result = result * 37 + (picture?.hashCode() ?: 0)
      result = result * 37 + custom_participant_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """id=${sanitize(id)}"""
    // name and picture appear only when non-null, while id and custom_participant_id are always
    // shown, even when empty.
    if (name != null) result += """name=${sanitize(name)}"""
    if (picture != null) result += """picture=${sanitize(picture)}"""
    result += """custom_participant_id=${sanitize(custom_participant_id)}"""
    return result.joinToString(prefix = "AddedParticipant{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<AddedParticipant> = object : ProtoAdapter<AddedParticipant>(
      FieldEncoding.LENGTH_DELIMITED, 
      AddedParticipant::class, 
      "type.googleapis.com/socket.room.AddedParticipant", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: AddedParticipant): Int {
        var size = value.unknownFields.size
        if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
        // There is no empty check here: Wire counts nothing for a null value but a full tag and
        // length for an empty string. For example, name = "" adds one key byte for tag 2 plus one
        // zero-length byte, two bytes in all.
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.picture)
        if (value.custom_participant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.custom_participant_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: AddedParticipant) {
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
        // Wire's encodeWithTag writes nothing for null, so only set names and pictures reach the
        // output; this must agree with encodedSize.
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.picture)
        if (value.custom_participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.custom_participant_id)
        writer.writeBytes(value.unknownFields)
      }

      // Written in descending tag order after the unknown bytes because this writer prepends,
      // giving the same final layout as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: AddedParticipant) {
        writer.writeBytes(value.unknownFields)
        if (value.custom_participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
            value.custom_participant_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.picture)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
      }

      public override fun decode(reader: ProtoReader): AddedParticipant {
        var id: String = ""
        // These start as null, so a missing tag 2 or 3 decodes to null rather than to an empty
        // string.
        var name: String? = null
        var picture: String? = null
        var custom_participant_id: String = ""
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> id = ProtoAdapter.STRING.decode(reader)
            2 -> name = ProtoAdapter.STRING.decode(reader)
            3 -> picture = ProtoAdapter.STRING.decode(reader)
            // If a tag repeats, the later value overwrites the earlier one.
            4 -> custom_participant_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return AddedParticipant(
          id = id,
          name = name,
          picture = picture,
          custom_participant_id = custom_participant_id,
          unknownFields = unknownFields
        )
      }

      // No field is redacted; only the unknown fields are dropped from the copy.
      public override fun redact(`value`: AddedParticipant): AddedParticipant = AddedParticipant(
        id = value.id,
        name = value.name,
        picture = value.picture,
        custom_participant_id = value.custom_participant_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
