/*
 * Holds the three identifiers linking a track to its producer and stream as an immutable proto3
 * message, and the companion ADAPTER converts it to and from protobuf bytes. Every field is a
 * string whose default is empty, so empty strings are never written and decode back as empty.
 * Unknown tags read during decoding are kept and written back after the known fields.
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

public class ProducerTrack(
  public val track_id: String = "",
  public val producer_id: String = "",
  public val stream_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerTrack, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; construct directly and use copy to change the unknown bytes.
   */
  public override fun newBuilder(): Nothing = throw
      UnsupportedOperationException("Builders are deprecated and only available in wire-schema-version 2.x and earlier. Use the constructor directly, and then Message.copy().")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerTrack) return false
    // Retained unknown bytes take part in equality as well as the three ids.
    if (unknownFields != other.unknownFields) return false
    if (track_id != other.track_id) return false
    if (producer_id != other.producer_id) return false
    if (stream_id != other.stream_id) return false
    return true
  }

  public override fun hashCode(): Int {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed; the value is built
    // as u*37 + hash(track_id), then that times 37 plus hash(producer_id), then again for
    // stream_id, where u is the unknown bytes' hash.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + track_id.hashCode()
      result = result * 37 + producer_id.hashCode()
      result = result * 37 + stream_id.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """track_id=${sanitize(track_id)}"""
    result += """producer_id=${sanitize(producer_id)}"""
    result += """stream_id=${sanitize(stream_id)}"""
    return result.joinToString(prefix = "ProducerTrack{", separator = ", ", postfix = "}")
  }

  /**
   * Only the unknown bytes can be replaced; the three ids are carried over unchanged.
   */
  public fun copy(unknownFields: ByteString): ProducerTrack = ProducerTrack(
      track_id = track_id,
      producer_id = producer_id,
      stream_id = stream_id,
      unknownFields = unknownFields
  )

  public companion object {
    public val ADAPTER: ProtoAdapter<ProducerTrack> = object : ProtoAdapter<ProducerTrack>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerTrack::class, 
      "type.googleapis.com/media.ProducerTrack", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun encodedSize(`value`: ProducerTrack): Int {
        // Must match the encode conditions; for example, a track with only stream_id set sizes as
        // the unknown bytes plus one tagged string under tag 3.
        var size = value.unknownFields.size
        if (value.track_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_id)
        if (value.producer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.producer_id)
        if (value.stream_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3,
            value.stream_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: ProducerTrack): Unit {
        // Tags go in ascending order, each skipped when empty, followed by the retained unknown
        // bytes.
        if (value.track_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_id)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.producer_id)
        if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.stream_id)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: ProducerTrack): Unit {
        // The reverse writer prepends, so unknown bytes first and then tags 3, 2, 1 produce the
        // same layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.stream_id)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.producer_id)
        if (value.track_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_id)
      }

      public override fun decode(reader: ProtoReader): ProducerTrack {
        var track_id: String = ""
        var producer_id: String = ""
        var stream_id: String = ""
        // A repeated tag overwrites the earlier value; any tag other than 1 to 3 is saved into the
        // returned unknown bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> track_id = ProtoAdapter.STRING.decode(reader)
            2 -> producer_id = ProtoAdapter.STRING.decode(reader)
            3 -> stream_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerTrack(
          track_id = track_id,
          producer_id = producer_id,
          stream_id = stream_id,
          unknownFields = unknownFields
        )
      }

      // No field here is redacted, so only the retained unknown bytes are dropped.
      public override fun redact(`value`: ProducerTrack): ProducerTrack = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
