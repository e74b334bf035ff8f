/*
 * Holds a proto3 message with a plugin id, a store name and a list of StoreKeys entries, and the
 * companion ADAPTER turns it into protobuf bytes and back. Each entry is sized, written, read and
 * redacted through StoreKeys.ADAPTER, so this adapter only frames entries under tag 3. decode
 * collects entries into a mutable list, which the constructor stores through immutableCopyOf.
 * newBuilder always throws, so instances come from the constructor.
 */
package plugin

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize

class PluginStoreDeleteKeysRequest(plugin_id: String = "",
                                   store_name: String = "",
                                   delete_keys: List<StoreKeys> = emptyList(),
                                   unknownFields: ByteString = ByteString.EMPTY) : Message<PluginStoreDeleteKeysRequest, Nothing>(ADAPTER, unknownFields) {
  val pluginId: String = plugin_id

  val storeName: String = store_name

  /**
   * Entries keep their input order, and both equals and hashCode depend on that order.
   */
  val deleteKeys: List<StoreKeys> = immutableCopyOf("delete_keys", delete_keys)

  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreDeleteKeysRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (pluginId != other.pluginId) return false
    if (storeName != other.storeName) return false
    // The list comparison relies on each StoreKeys element's own equals.
    if (deleteKeys != other.deleteKeys) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + pluginId.hashCode()
      result = result * 37 + storeName.hashCode()
      result = result * 37 + deleteKeys.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(pluginId)}"""
    result += """store_name=${sanitize(storeName)}"""
    // Entries print through the list's toString, without sanitize, and the field is left out when
    // the list is empty. The two strings always print.
    if (deleteKeys.isNotEmpty()) result += """delete_keys=$deleteKeys"""
    return result.joinToString(prefix = "PluginStoreDeleteKeysRequest{", separator = ", ", postfix =
        "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginStoreDeleteKeysRequest> = object : ProtoAdapter<PluginStoreDeleteKeysRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      PluginStoreDeleteKeysRequest::class,
      "type.googleapis.com/socket.plugin.PluginStoreDeleteKeysRequest",
      Syntax.PROTO_3,
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: PluginStoreDeleteKeysRequest): Int {
        var size = value.unknownFields.size
        if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
        if (value.storeName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.storeName)
        // Each entry is written as its own length-delimited field with tag 3, so an empty list
        // adds 0 bytes. An entry that encodes to 10 bytes adds 12: one key byte, one length byte
        // and the body.
        size += StoreKeys.ADAPTER.asRepeated().encodedSizeWithTag(3, value.deleteKeys)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PluginStoreDeleteKeysRequest) {
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
        if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.deleteKeys)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields from last to first.
      override fun encode(writer: ReverseProtoWriter, `value`: PluginStoreDeleteKeysRequest) {
        // Unknown bytes go first on this writer so they come last in the output, matching the
        // forward encoder.
        writer.writeBytes(value.unknownFields)
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.deleteKeys)
        if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
      }

      override fun decode(reader: ProtoReader): PluginStoreDeleteKeysRequest {
        var pluginId: String = ""
        var storeName: String = ""
        val deleteKeys = mutableListOf<StoreKeys>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            2 -> storeName = ProtoAdapter.STRING.decode(reader)
            // Each tag-3 occurrence is decoded as one StoreKeys and appended, so entries keep
            // their arrival order. A repeated tag 1 or 2 keeps only its last string.
            3 -> deleteKeys.add(StoreKeys.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginStoreDeleteKeysRequest(
          plugin_id = pluginId,
          store_name = storeName,
          delete_keys = deleteKeys,
          unknownFields = unknownFields
        )
      }

      // Each entry goes through StoreKeys.ADAPTER.redact, so whatever that adapter hides is hidden
      // here too. The id and store name are kept, and unknownFields is cleared.
      override fun redact(`value`: PluginStoreDeleteKeysRequest): PluginStoreDeleteKeysRequest =
          PluginStoreDeleteKeysRequest(
        plugin_id = value.pluginId,
        store_name = value.storeName,
        delete_keys = value.deleteKeys.map { StoreKeys.ADAPTER.redact(it) },
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
