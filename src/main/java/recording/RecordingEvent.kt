/*
 * A Wire proto3 message, socket.recording.RecordingEvent, that declares no fields. Decoding keeps
 * every tag as raw unknown bytes, and encoding writes those bytes back unchanged. Equality,
 * hashing and size all depend only on those bytes.
 */
package recording

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * No field is read yet; the payload is kept in unknownFields.
 */
class RecordingEvent(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<RecordingEvent, Nothing>(ADAPTER, unknownFields) {
  /**
   * Wire builders are not supported, so copies go through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RecordingEvent) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  override fun hashCode(): Int {
    // Zero means the hash has not been computed yet. The result is then cached in the Message base
    // class.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String = "RecordingEvent{}"

  companion object {
    val ADAPTER: ProtoAdapter<RecordingEvent> = object : ProtoAdapter<RecordingEvent>(
      FieldEncoding.LENGTH_DELIMITED, 
      RecordingEvent::class, 
      "type.googleapis.com/socket.recording.RecordingEvent", 
      Syntax.PROTO_3, 
      null, 
      "socket/recording.proto"
    ) {
      // No known field adds to the size, so the size is just the length of the unknown bytes.
      override fun encodedSize(`value`: RecordingEvent): Int = value.unknownFields.size

      override fun encode(writer: ProtoWriter, `value`: RecordingEvent) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: RecordingEvent) {
        writer.writeBytes(value.unknownFields)
      }

      // forEachTag reads every tag as unknown and collects them into one ByteString.
      override fun decode(reader: ProtoReader): RecordingEvent =
          RecordingEvent(reader.forEachTag { tag -> reader.readUnknownField(tag) })

      // The unknown bytes are the whole content, so redacting them leaves an empty message.
      override fun redact(`value`: RecordingEvent): RecordingEvent = RecordingEvent(ByteString.EMPTY)
    }
  }
}
