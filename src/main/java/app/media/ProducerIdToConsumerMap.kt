/*
 * Wraps a map from string keys to ConsumerState values as a proto3 message with one map field on
 * tag 1, serialized through the companion ADAPTER. The constructor passes the given map through
 * immutableCopyOf. decode rebuilds the map entry by entry through a lazily created map adapter.
 * Both encoders and encodedSize send the whole map through that same adapter, so all three agree
 * on which bytes are produced.
 */
package app.media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

public class ProducerIdToConsumerMap(
  map: Map<String, ConsumerState> = emptyMap(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerIdToConsumerMap, Nothing>(ADAPTER, unknownFields) {
  public val map: Map<String, ConsumerState> = immutableCopyOf("map", map)

  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerIdToConsumerMap) return false
    if (unknownFields != other.unknownFields) return false
    if (map != other.map) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + map.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty map is left out, so an empty message prints as ProducerIdToConsumerMap{}.
    if (map.isNotEmpty()) result += """map=$map"""
    return result.joinToString(prefix = "ProducerIdToConsumerMap{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<ProducerIdToConsumerMap> = object :
        ProtoAdapter<ProducerIdToConsumerMap>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerIdToConsumerMap::class, 
      "type.googleapis.com/media.ProducerIdToConsumerMap", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      // Map entries are encoded as key/value messages; the adapter is built on first use.
      private val mapAdapter: ProtoAdapter<Map<String, ConsumerState>> by lazy {
          ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ConsumerState.ADAPTER) }

      public override fun decode(reader: ProtoReader): ProducerIdToConsumerMap {
        val map = mutableMapOf<String, ConsumerState>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each map entry arrives as its own tag-1 record and is added with putAll, so when a
            // key repeats the later value replaces the earlier one.
            1 -> map.putAll(mapAdapter.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerIdToConsumerMap(
          map = map,
          unknownFields = unknownFields
        )
      }

      public override fun encode(writer: ProtoWriter, value: ProducerIdToConsumerMap): Unit {
        // The map adapter writes one tag-1 entry per key, so an empty map adds no bytes.
        mapAdapter.encodeWithTag(writer, 1, value.map)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: ProducerIdToConsumerMap): Unit {
        // Unknown bytes come first here because this writer emits from the end, which places them
        // after the map entries.
        writer.writeBytes(value.unknownFields)
        mapAdapter.encodeWithTag(writer, 1, value.map)
      }

      public override fun encodedSize(value: ProducerIdToConsumerMap): Int {
        var size = value.unknownFields.size
        // Counts every entry with its tag, as encode writes them, so the size matches the encoded
        // bytes.
        size += mapAdapter.encodedSizeWithTag(1, value.map)
        return size
      }

      // Keys are kept as they are; each ConsumerState value is redacted through its adapter, and
      // the unknown fields are dropped.
      public override fun redact(value: ProducerIdToConsumerMap): ProducerIdToConsumerMap = ProducerIdToConsumerMap(
        map = value.map.redactElements(ConsumerState.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
