/*
 * Holds a proto3 message made of a target enum and two strings, plus the Wire adapter that turns
 * it into bytes and back. Encoding skips any field still at its default (PUBLISHER or the empty
 * string), so the size and both encode paths must test the same conditions. Decoding starts from
 * those defaults and overwrites them for each tag it reads. It keeps the bytes of unrecognised
 * tags in unknownFields, so they are written out again unchanged. Instances are immutable, and
 * equality and hashing cover unknownFields as well as the three fields.
 */
package app.media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.sanitize
import okio.ByteString

class SessionDescription(
  val target: SessionTarget = SessionTarget.PUBLISHER,
  val type: String = "",
  val sdp: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SessionDescription, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Builders are disabled; build a changed message with the constructor and named arguments
   * instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SessionDescription) return false
    // Unknown bytes count toward equality, so two messages with identical known fields but
    // different unread extras compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (target != other.target) return false
    if (type != other.type) return false
    if (sdp != other.sdp) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class and zero means not yet computed, so a result that
    // happens to be zero is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + target.hashCode()
      result = result * 37 + type.hashCode()
      result = result * 37 + sdp.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """target=$target"""
    result += """type=${sanitize(type)}"""
    result += """sdp=${sanitize(sdp)}"""
    return result.joinToString(prefix = "SessionDescription{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<SessionDescription> = object :
        ProtoAdapter<SessionDescription>(
      FieldEncoding.LENGTH_DELIMITED, 
      SessionDescription::class, 
      "type.googleapis.com/media.SessionDescription", 
      PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      override fun encodedSize(value: SessionDescription): Int {
        var size = value.unknownFields.size
        // This must skip the same defaults as encode, or a length prefix computed from this size
        // would not match the bytes written. For example, type "offer" costs 7 bytes: one key
        // byte, one length byte and five characters.
        if (value.target != SessionTarget.PUBLISHER) size += SessionTarget.ADAPTER.encodedSizeWithTag(1, value.target)
        if (value.type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.type)
        if (value.sdp != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.sdp)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SessionDescription) {
        if (value.target != SessionTarget.PUBLISHER) SessionTarget.ADAPTER.encodeWithTag(writer, 1, value.target)
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.type)
        if (value.sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sdp)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields are emitted last to first
      // here. They come out in tag order 1, 2, 3 followed by unknown bytes, matching the forward
      // encode.
      override fun encode(writer: ReverseProtoWriter, value: SessionDescription) {
        writer.writeBytes(value.unknownFields)
        if (value.sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sdp)
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.type)
        if (value.target != SessionTarget.PUBLISHER) SessionTarget.ADAPTER.encodeWithTag(writer, 1, value.target)
      }

      override fun decode(reader: ProtoReader): SessionDescription {
        var target: SessionTarget = SessionTarget.PUBLISHER
        var type: String = ""
        var sdp: String = ""
        // If a tag repeats, the later value overwrites the earlier one; a tag that never appears
        // leaves its default.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // An unrecognised target value is kept as an unknown varint field.
            1 -> try { target = SessionTarget.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
            2 -> type = ProtoAdapter.STRING.decode(reader)
            3 -> sdp = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SessionDescription(
          target = target,
          type = type,
          sdp = sdp,
          unknownFields = unknownFields
        )
      }

      // Keeps all three fields as they are and only drops unknownFields.
      override fun redact(value: SessionDescription): SessionDescription = SessionDescription(
        target = value.target,
        type = value.type,
        sdp = value.sdp,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
