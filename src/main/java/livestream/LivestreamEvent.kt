/*
 * Proto3 Wire message with one nullable url at tag 1; the ADAPTER in its companion does size,
 * encoding, decoding and redaction. A null url means absent, so an empty url is still written
 * while null is left out. Unknown tags found while decoding are kept in unknownFields and written
 * back after the known field.
 */
package livestream

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

class LivestreamEvent(
  val url: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LivestreamEvent, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so build instances with the constructor and named arguments.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LivestreamEvent) return false
    if (unknownFields != other.unknownFields) return false
    if (url != other.url) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null url adds 0, the same as the absent case.
      result = result * 37 + (url?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // A null url leaves the text as "LivestreamEvent{}".
    if (url != null) result += """url=${sanitize(url)}"""
    return result.joinToString(prefix = "LivestreamEvent{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<LivestreamEvent> = object : ProtoAdapter<LivestreamEvent>(
      FieldEncoding.LENGTH_DELIMITED, 
      LivestreamEvent::class, 
      "type.googleapis.com/socket.livestreaming.LivestreamEvent", 
      Syntax.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun encodedSize(`value`: LivestreamEvent): Int {
        var size = value.unknownFields.size
        // A null url adds nothing, but an empty url adds 2 bytes: one tag byte and one zero-length
        // byte.
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.url)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: LivestreamEvent) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: LivestreamEvent) {
        // The reverse writer prepends, so the unknown bytes come first here and still end up after
        // tag 1, as in the forward encode.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
      }

      override fun decode(reader: ProtoReader): LivestreamEvent {
        var url: String? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 repeats, the last value read wins.
            1 -> url = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LivestreamEvent(
          url = url,
          unknownFields = unknownFields
        )
      }

      // url passes through unchanged; only the unknown fields are dropped.
      override fun redact(`value`: LivestreamEvent): LivestreamEvent = LivestreamEvent(
        url = value.url,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
