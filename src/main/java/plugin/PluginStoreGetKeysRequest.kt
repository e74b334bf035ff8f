/*
 * Defines an immutable proto3 request carrying a plugin id, a store name and a repeated list of
 * StoreKeys under tag 3, plus the Wire ProtoAdapter that converts it to and from bytes. Encoding
 * writes the two strings only when they are non-empty, then one tag-3 entry per list element, then
 * any unknown fields. Decoding gathers the tag-3 entries into a mutable list that the constructor
 * copies into an immutable one. It also keeps unrecognised tags as unknownFields for later
 * re-encoding.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class PluginStoreGetKeysRequest(
  val plugin_id: String = "",
  val store_name: String = "",
  get_keys: List<StoreKeys> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreGetKeysRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Messages are built only through the constructor; calling newBuilder always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * Stores an immutable copy, so the mutable list that decode builds cannot change the message
   * afterwards.
   */
  val get_keys: List<StoreKeys> = immutableCopyOf("get_keys", get_keys)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreGetKeysRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (store_name != other.store_name) return false
    if (get_keys != other.get_keys) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // A result of 0 is treated as not yet cached, so such a message recomputes its hash on each
    // call. The list's hash depends on element order, so the same keys in a different order hash
    // and compare differently.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + store_name.hashCode()
      result = result * 37 + get_keys.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """store_name=${sanitize(store_name)}"""
    // The strings are always printed, but the list appears only when it has elements.
    if (get_keys.isNotEmpty()) result += """get_keys=$get_keys"""
    return result.joinToString(prefix = "PluginStoreGetKeysRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginStoreGetKeysRequest> = object : ProtoAdapter<PluginStoreGetKeysRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreGetKeysRequest::class,
      "type.googleapis.com/socket.plugin.PluginStoreGetKeysRequest", 
      Syntax.PROTO_3,
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: PluginStoreGetKeysRequest): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.store_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.store_name)
        // The repeated adapter sums one tag-3 entry per element, so an empty list adds 0 bytes.
        // The string checks above mirror encode so that the size matches the bytes written.
        size += StoreKeys.ADAPTER.asRepeated().encodedSizeWithTag(3, value.get_keys)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginStoreGetKeysRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        // Each StoreKeys element is written as its own length-delimited tag-3 entry, in list
        // order.
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.get_keys)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PluginStoreGetKeysRequest) {
        writer.writeBytes(value.unknownFields)
        // The reverse writer builds the output back to front, so writing unknown fields, the list,
        // then tag 2 and tag 1 yields the same forward byte order as the other encode.
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.get_keys)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): PluginStoreGetKeysRequest {
        var plugin_id: String = ""
        var store_name: String = ""
        val get_keys = mutableListOf<StoreKeys>()
        val token = reader.beginMessage()
        while (true) {
          // The loop ends when nextTag returns -1. Each tag-3 entry appends one element, so list
          // order follows wire order. Unrecognised tags are buffered as unknown fields.
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            2 -> store_name = ProtoAdapter.STRING.decode(reader)
            3 -> get_keys.add(StoreKeys.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return PluginStoreGetKeysRequest(
          plugin_id = plugin_id,
          store_name = store_name,
          get_keys = get_keys,
          unknownFields = unknownFields
        )
      }

      // Only the list elements are passed through StoreKeys redaction. The strings are kept
      // unchanged, and unknown fields are discarded.
      override fun redact(`value`: PluginStoreGetKeysRequest): PluginStoreGetKeysRequest = PluginStoreGetKeysRequest(
        plugin_id = value.plugin_id,
        store_name = value.store_name,
        get_keys = value.get_keys.redactElements(StoreKeys.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
