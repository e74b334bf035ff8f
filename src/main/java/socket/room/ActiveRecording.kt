/*
 * Carries one recording's id, mode and status as a proto3 message, encoded and decoded by the
 * companion ADAPTER. A field equal to its default is left out of the bytes and restored on decode,
 * so after a round trip it cannot be told apart from a field that was never set. The default is an
 * empty string, or RecordingMode.BROWSER for the mode. Tags that decode cannot map are kept as
 * unknown fields and written back after the known ones, and equals and hashCode include them.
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
import core.recording.RecordingMode
import okio.ByteString

class ActiveRecording(
  public val recording_id: String = "",
  public val recording_type: RecordingMode = RecordingMode.BROWSER,
  public val recording_status: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ActiveRecording, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ActiveRecording) return false
    if (unknownFields != other.unknownFields) return false
    if (recording_id != other.recording_id) return false
    if (recording_type != other.recording_type) return false
    if (recording_status != other.recording_status) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + recording_id.hashCode()
      result = result * 37 + recording_type.hashCode()
      result = result * 37 + recording_status.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    // All three fields are printed even when they hold defaults, unlike the list in
    // AcceptWaitingRoomRequests, which is omitted when empty.
    val result = mutableListOf<String>()
    result += """recording_id=${sanitize(recording_id)}"""
    result += """recording_type=$recording_type"""
    result += """recording_status=${sanitize(recording_status)}"""
    return result.joinToString(prefix = "ActiveRecording{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<ActiveRecording> = object : ProtoAdapter<ActiveRecording>(
      FieldEncoding.LENGTH_DELIMITED, 
      ActiveRecording::class, 
      "type.googleapis.com/socket.room.ActiveRecording", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      // Three fields share the same skip rules: an empty id, an empty status and a BROWSER mode
      // each add nothing. The same checks appear in encodedSize and in both encode methods. If one
      // check changes, the others must change with it, or the computed size will not match the
      // bytes written.
      public override fun encodedSize(`value`: ActiveRecording): Int {
        var size = value.unknownFields.size
        if (value.recording_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.recording_id)
        if (value.recording_type != RecordingMode.BROWSER) size +=
            RecordingMode.ADAPTER.encodedSizeWithTag(2, value.recording_type)
        if (value.recording_status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.recording_status)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: ActiveRecording) {
        if (value.recording_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.recording_id)
        if (value.recording_type != RecordingMode.BROWSER) RecordingMode.ADAPTER.encodeWithTag(writer, 2,
            value.recording_type)
        if (value.recording_status != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.recording_status)
        writer.writeBytes(value.unknownFields)
      }

      // This writer prepends, so fields go from tag 3 down to tag 1 after the unknown bytes. The
      // final output reads tag 1, tag 2, tag 3 and then the unknown fields, the same order as the
      // forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: ActiveRecording) {
        writer.writeBytes(value.unknownFields)
        if (value.recording_status != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.recording_status)
        if (value.recording_type != RecordingMode.BROWSER) RecordingMode.ADAPTER.encodeWithTag(writer, 2,
            value.recording_type)
        if (value.recording_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.recording_id)
      }

      public override fun decode(reader: ProtoReader): ActiveRecording {
        // Locals start at the proto3 defaults, so a tag that never arrives leaves its default; if
        // a tag repeats, the last value read wins.
        var recording_id: String = ""
        var recording_type: RecordingMode = RecordingMode.BROWSER
        var recording_status: String = ""
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> recording_id = ProtoAdapter.STRING.decode(reader)
            // A mode number that RecordingMode.ADAPTER does not know raises
            // EnumConstantNotFoundException. recording_type then keeps its prior value, which is
            // BROWSER unless an earlier tag 2 set it. The raw number goes out again from
            // unknownFields when the message is encoded.
            2 -> try {
              recording_type = RecordingMode.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // An unrecognized enum value is kept as an unknown field
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> recording_status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return ActiveRecording(
          recording_id = recording_id,
          recording_type = recording_type,
          recording_status = recording_status,
          unknownFields = unknownFields
        )
      }

      // Redaction copies every field unchanged and only clears the unknown fields.
      public override fun redact(`value`: ActiveRecording): ActiveRecording = ActiveRecording(
        recording_id = value.recording_id,
        recording_type = value.recording_type,
        recording_status = value.recording_status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
