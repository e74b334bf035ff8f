/*
 * Holds one producer's state as an immutable proto3 message and converts it to and from protobuf
 * bytes. The constructor builds values, copy swaps only the retained unknown bytes, and the
 * companion ADAPTER does all sizing, encoding, decoding and redaction. Fields equal to their
 * proto3 defaults are skipped on write, and the decoder's start values restore them, so a round
 * trip gives back an equal object. Bytes under tags the decoder does not know are kept and written
 * back after the known fields.
 */
package app.media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class ProducerState(
  public val producer_id: String = "",
  public val kind: MediaKind = MediaKind.AUDIO,
  public val pause: Boolean = false,
  public val screen_share: Boolean = false,
  public val app_data: String? = null,
  public val producing_transport_id: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerState, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; build with the constructor and derive variants with copy.
   */
  public override fun newBuilder(): Nothing = throw
      UnsupportedOperationException("Builders are deprecated and only available in wire-schema-version 2.x and earlier. Use the constructor directly, and then Message.copy().")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerState) return false
    // Retained unknown bytes count toward equality, so two states with identical fields but
    // different unknown bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (producer_id != other.producer_id) return false
    if (kind != other.kind) return false
    if (pause != other.pause) return false
    if (screen_share != other.screen_share) return false
    if (app_data != other.app_data) return false
    if (producing_transport_id != other.producing_transport_id) return false
    return true
  }

  public override fun hashCode(): Int {
    // The result is cached in the inherited hashCode field, where 0 means not yet computed, so a
    // hash that really is 0 is recomputed on every call. Each step is the running result times 37
    // plus the next field's hash, in declaration order.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + producer_id.hashCode()
      result = result * 37 + kind.hashCode()
      result = result * 37 + pause.hashCode()
      result = result * 37 + screen_share.hashCode()
      result = result * 37 + app_data.hashCode()
      result = result * 37 + producing_transport_id.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """producer_id=${sanitize(producer_id)}"""
    result += """kind=$kind"""
    result += """pause=$pause"""
    result += """screen_share=$screen_share"""
    // Null optional fields are left out of the text entirely.
    if (app_data != null) result += """app_data=${sanitize(app_data)}"""
    if (producing_transport_id != null) result +=
        """producing_transport_id=${sanitize(producing_transport_id)}"""
    return result.joinToString(prefix = "ProducerState{", separator = ", ", postfix = "}")
  }

  /**
   * Keeps every field and replaces only the retained unknown bytes; redact calls it with an empty
   * ByteString.
   */
  public fun copy(unknownFields: ByteString): ProducerState = ProducerState(
      producer_id = producer_id,
      kind = kind,
      pause = pause,
      screen_share = screen_share,
      app_data = app_data,
      producing_transport_id = producing_transport_id,
      unknownFields = unknownFields
  )

  public companion object {
    public val ADAPTER: ProtoAdapter<ProducerState> = object : ProtoAdapter<ProducerState>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerState::class, 
      "type.googleapis.com/media.ProducerState", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun encodedSize(`value`: ProducerState): Int {
        // Uses exactly the same skip conditions as both encode methods; if they drifted apart, the
        // length prefix written for this message would not match its bytes.
        var size = value.unknownFields.size
        if (value.producer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.producer_id)
        if (value.kind != MediaKind.AUDIO) size += MediaKind.ADAPTER.encodedSizeWithTag(2,
            value.kind)
        if (value.pause != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.pause)
        if (value.screen_share != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4,
            value.screen_share)
        // Optional strings go in without a check: a null value adds no size and no bytes, while an
        // empty string is still counted and written, so it stays distinct from null after
        // decoding.
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.app_data)
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.producing_transport_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: ProducerState): Unit {
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
        if (value.kind != MediaKind.AUDIO) MediaKind.ADAPTER.encodeWithTag(writer, 2, value.kind)
        if (value.pause != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.pause)
        if (value.screen_share != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4,
            value.screen_share)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.app_data)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.producing_transport_id)
        // Unknown bytes come last; for example, producer_id "p" with kind VIDEO writes tag 1, then
        // tag 2, then the retained bytes.
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: ProducerState): Unit {
        // A ReverseProtoWriter fills its output from the end backwards, so writing the unknown
        // bytes first and the tags from 6 down to 1 yields the same byte order as the forward
        // encode.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.producing_transport_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.app_data)
        if (value.screen_share != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4,
            value.screen_share)
        if (value.pause != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.pause)
        if (value.kind != MediaKind.AUDIO) MediaKind.ADAPTER.encodeWithTag(writer, 2, value.kind)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.producer_id)
      }

      public override fun decode(reader: ProtoReader): ProducerState {
        // Start values equal the defaults the encoders skip, so an absent field decodes to the
        // very value that caused it to be omitted.
        var producer_id: String = ""
        var kind: MediaKind = MediaKind.AUDIO
        var pause: Boolean = false
        var screen_share: Boolean = false
        var app_data: String? = null
        var producing_transport_id: String? = null
        // The lambda runs once per tag read, so a tag seen twice overwrites the earlier value;
        // forEachTag returns the bytes gathered by readUnknownField and addUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> producer_id = ProtoAdapter.STRING.decode(reader)
            2 -> try {
              kind = MediaKind.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // An integer MediaKind does not know, such as 5, leaves kind as AUDIO and is kept as
              // a varint unknown field under tag 2, so re-encoding passes it on.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> pause = ProtoAdapter.BOOL.decode(reader)
            4 -> screen_share = ProtoAdapter.BOOL.decode(reader)
            5 -> app_data = ProtoAdapter.STRING.decode(reader)
            6 -> producing_transport_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerState(
          producer_id = producer_id,
          kind = kind,
          pause = pause,
          screen_share = screen_share,
          app_data = app_data,
          producing_transport_id = producing_transport_id,
          unknownFields = unknownFields
        )
      }

      // No field here is marked for redaction, so only the retained unknown bytes are dropped.
      public override fun redact(`value`: ProducerState): ProducerState = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
