/*
 * Defines an immutable proto3 request naming a plugin and a store and carrying a repeated list of
 * StoreKeys under tag 3, with a Wire ProtoAdapter for sizing, encoding, decoding and redaction.
 * The constructor copies the supplied list into an immutable one, and equals and hashCode compare
 * every field including unknown fields. encodedSize and both encode paths share one rule: empty
 * strings are omitted and the list adds one entry per element, so the size reported always matches
 * the bytes produced. Decoding appends tag-3 entries in wire order and buffers unknown tags to be
 * written back on encode.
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

class PluginStoreInsertKeysRequest(
  val plugin_id: String = "",
  val store_name: String = "",
  insert_keys: List<StoreKeys> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreInsertKeysRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Messages are built only through the constructor; calling newBuilder always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * Copying here means that later changes to the caller's list, including the one filled by
   * decode, do not reach the message.
   */
  val insert_keys: List<StoreKeys> = immutableCopyOf("insert_keys", insert_keys)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreInsertKeysRequest) return false
    // Unknown fields take part in equality, so two requests with equal known fields but different
    // extra tags are not equal.
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (store_name != other.store_name) return false
    if (insert_keys != other.insert_keys) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // A result of 0 is treated as not yet cached, so such a message recomputes its hash on each
    // call. Example: two messages holding the same keys in different order hash differently, since
    // the list hash is order-sensitive.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + store_name.hashCode()
      result = result * 37 + insert_keys.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """store_name=${sanitize(store_name)}"""
    // An empty list is left out of the text, while both strings are always shown.
    if (insert_keys.isNotEmpty()) result += """insert_keys=$insert_keys"""
    return result.joinToString(prefix = "PluginStoreInsertKeysRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginStoreInsertKeysRequest> = object : ProtoAdapter<PluginStoreInsertKeysRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreInsertKeysRequest::class,
      "type.googleapis.com/socket.plugin.PluginStoreInsertKeysRequest", 
      Syntax.PROTO_3,
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: PluginStoreInsertKeysRequest): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.store_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.store_name)
        // Example: for an empty list the repeated adapter contributes 0 bytes. With plugin_id "p"
        // and an empty store_name, the total is 3 bytes plus unknown fields: a tag byte, a length
        // byte and one data byte.
        size += StoreKeys.ADAPTER.asRepeated().encodedSizeWithTag(3, value.insert_keys)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginStoreInsertKeysRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        // Each element is written as a separate length-delimited tag-3 entry in list order. No
        // entry is written for an empty list.
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.insert_keys)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PluginStoreInsertKeysRequest) {
        writer.writeBytes(value.unknownFields)
        // Writing back to front, unknown fields first and tag 1 last, produces the same forward
        // order as the other encode: tag 1, tag 2, tag 3 entries, then unknown fields.
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.insert_keys)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): PluginStoreInsertKeysRequest {
        var plugin_id: String = ""
        var store_name: String = ""
        val insert_keys = mutableListOf<StoreKeys>()
        val token = reader.beginMessage()
        while (true) {
          // The loop stops when nextTag returns -1. A repeated string tag keeps the last value,
          // while every tag-3 entry is appended, and other tags are buffered as unknown fields.
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            2 -> store_name = ProtoAdapter.STRING.decode(reader)
            3 -> insert_keys.add(StoreKeys.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return PluginStoreInsertKeysRequest(
          plugin_id = plugin_id,
          store_name = store_name,
          insert_keys = insert_keys,
          unknownFields = unknownFields
        )
      }

      // The elements go through StoreKeys redaction, the strings are kept as they are, and unknown
      // fields are dropped.
      override fun redact(`value`: PluginStoreInsertKeysRequest): PluginStoreInsertKeysRequest = PluginStoreInsertKeysRequest(
        plugin_id = value.plugin_id,
        store_name = value.store_name,
        insert_keys = value.insert_keys.redactElements(StoreKeys.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
