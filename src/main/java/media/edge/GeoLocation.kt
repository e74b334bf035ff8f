/*
 * Immutable proto3 message holding two floats and an optional string, with an adapter that turns
 * it to and from protobuf bytes. encodedSize and both encode methods use the same skip rules, so
 * the size reported matches the bytes written. decode rebuilds an instance and keeps unread tags
 * as unknownFields. equals, hashCode and toString cover the same three fields plus those unknown
 * bytes.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

@Suppress("NAME_SHADOWING")
class GeoLocation(
  val latitude: Float = 0f,
  val longitude: Float = 0f,
  val region: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GeoLocation, Nothing>(ADAPTER, unknownFields) {

  /**
   * Instances come only from the constructor or the adapter; asking for a builder always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GeoLocation) return false
    // Unknown bytes are compared first, so two messages with equal fields but different unread
    // tags are not equal.
    if (unknownFields != other.unknownFields) return false
    if (latitude != other.latitude) return false
    if (longitude != other.longitude) return false
    if (region != other.region) return false
    return true
  }

  override fun hashCode(): Int {
    // The base message caches the hash; 0 means not computed yet.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + latitude.hashCode()
      result = result * 37 + longitude.hashCode()
      result = result * 37 + (region?.hashCode() ?: 0)
      // A computed hash that happens to be 0 looks the same as an empty cache, so it is recomputed
      // on each call.
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """latitude=$latitude"""
    result += """longitude=$longitude"""
    // A null region is left out of the text entirely rather than shown as null.
    if (region != null) result += """region=${sanitize(region)}"""
    return result.joinToString(prefix = "GeoLocation{", separator = ", ", postfix = "}")
  }


  companion object {
    val ADAPTER: ProtoAdapter<GeoLocation> = object : ProtoAdapter<GeoLocation>(
      FieldEncoding.LENGTH_DELIMITED, 
      GeoLocation::class, 
      "type.googleapis.com/media.edge.GeoLocation", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // equals() compares bit patterns, so -0.0 is still written.
      override fun encodedSize(`value`: GeoLocation): Int {
        // Worked size: latitude 1.5 and longitude -2.0 with no region and no unknown bytes give 5
        // + 5 = 10, that is one key byte plus four fixed bytes per float.
        var size = value.unknownFields.size
        if (!value.latitude.equals(0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.latitude)
        if (!value.longitude.equals(0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.longitude)
        // There is no default check here. A null region adds nothing, but an empty string is still
        // counted, so region keeps presence while the floats do not.
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.region)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GeoLocation) {
        if (!value.latitude.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.latitude)
        if (!value.longitude.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.longitude)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.region)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: GeoLocation) {
        // The reverse writer fills its buffer from the end. Its steps therefore run opposite to
        // the forward encode and yield the same bytes: tags 1, 2 and 3, then the unknown bytes.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.region)
        if (!value.longitude.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.longitude)
        if (!value.latitude.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.latitude)
      }

      override fun decode(reader: ProtoReader): GeoLocation {
        var latitude: Float = 0f
        var longitude: Float = 0f
        var region: String? = null
        // Absent tags keep their defaults. A tag seen twice keeps its last value, since each read
        // overwrites the variable.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> latitude = ProtoAdapter.FLOAT.decode(reader)
            2 -> longitude = ProtoAdapter.FLOAT.decode(reader)
            3 -> region = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return GeoLocation(
          latitude = latitude,
          longitude = longitude,
          region = region,
          unknownFields = unknownFields
        )
      }

      // Keeps every field and drops only the unknown bytes.
      override fun redact(`value`: GeoLocation): GeoLocation = GeoLocation(
        latitude = value.latitude,
        longitude = value.longitude,
        region = value.region,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
