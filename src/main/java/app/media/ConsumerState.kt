/*
 * Holds one consumer's id with an optional producer state and producer track, and converts it to
 * and from the proto3 wire format through the companion ADAPTER. decode gathers fields into locals
 * and builds one immutable instance at the end. Both encoders and encodedSize skip the same
 * default-valued fields, so the reported size matches the bytes written. equals, hashCode and
 * toString read the same three fields plus the unknown bytes kept from decoding.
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

public class ConsumerState(
  public val consumer_id: String = """""",
  public val producerState: ProducerState? = null,
  public val producerTrack: ProducerTrack? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumerState, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumerState) return false
    // Unknown fields count toward equality, so two values with the same known fields but different
    // retained bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (consumer_id != other.consumer_id) return false
    if (producerState != other.producerState) return false
    if (producerTrack != other.producerTrack) return false
    return true
  }

  public override fun hashCode(): Int {
    // The result is cached in super.hashCode, which starts at 0; a hash that itself computes to 0
    // is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consumer_id.hashCode()
      result = result * 37 + (producerState?.hashCode() ?: 0)
      result = result * 37 + (producerTrack?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // consumer_id is always listed, even when empty, but a null nested message is left out
    // entirely.
    result += """consumer_id=${sanitize(consumer_id)}"""
    if (producerState != null) result += """producer_state=$producerState"""
    if (producerTrack != null) result += """producer_track=$producerTrack"""
    return result.joinToString(prefix = "ConsumerState{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<ConsumerState> = object : ProtoAdapter<ConsumerState>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConsumerState::class, 
      "type.googleapis.com/media.ConsumerState", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun decode(reader: ProtoReader): ConsumerState {
        var consumerId: String = """"""
        var producerState: ProducerState? = null
        var producerTrack: ProducerTrack? = null
        // forEachTag visits every field and returns the bytes of unmatched tags. A repeated tag
        // overwrites the earlier value, so nested messages are replaced, not merged.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> consumerId = ProtoAdapter.STRING.decode(reader)
            2 -> producerState = ProducerState.ADAPTER.decode(reader)
            3 -> producerTrack = ProducerTrack.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumerState(
          consumer_id = consumerId,
          producerState = producerState,
          producerTrack = producerTrack,
          unknownFields = unknownFields
        )
      }

      public override fun encode(writer: ProtoWriter, value: ConsumerState): Unit {
        // proto3 leaves out a field at its default, so an empty id writes nothing and decodes back
        // to the empty string.
        if (value.consumer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consumer_id)
        if (value.producerState != null) ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
        if (value.producerTrack != null) ProducerTrack.ADAPTER.encodeWithTag(writer, 3, value.producerTrack)
        // Unknown bytes go after the known fields, so re-encoding a decoded message keeps data
        // that this schema does not name.
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields from the highest tag down.
      public override fun encode(writer: ReverseProtoWriter, value: ConsumerState): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.producerTrack != null) ProducerTrack.ADAPTER.encodeWithTag(writer, 3, value.producerTrack)
        if (value.producerState != null) ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
        if (value.consumer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consumer_id)
      }

      public override fun encodedSize(value: ConsumerState): Int {
        // This must use exactly the same conditions as encode, because the total becomes this
        // message's length prefix when it is nested.
        var size = value.unknownFields.size
        if (value.consumer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.consumer_id)
        if (value.producerState != null) size += ProducerState.ADAPTER.encodedSizeWithTag(2, value.producerState)
        if (value.producerTrack != null) size += ProducerTrack.ADAPTER.encodedSizeWithTag(3, value.producerTrack)
        return size
      }

      // Drops the unknown fields and redacts the nested messages through their own adapters; the
      // id is copied unchanged.
      public override fun redact(value: ConsumerState): ConsumerState = ConsumerState(
        consumer_id = value.consumer_id,
        producerState = value.producerState?.let(ProducerState.ADAPTER::redact),
        producerTrack = value.producerTrack?.let(ProducerTrack.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
