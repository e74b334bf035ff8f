/*
 * Defines the proto3 response that names a plugin and a store and carries a list of
 * PluginStoreItem messages, together with the Wire adapter that converts it to and from bytes.
 * Decoding collects every tag 3 entry by handing the reader to PluginStoreItem's adapter. Encoding
 * likewise passes each list element to that adapter through its repeated form. Defaults are
 * skipped when writing, so an empty list or an empty string leaves no bytes. The item list takes
 * part in equality, hashing and redaction, so those behaviours depend on PluginStoreItem's own
 * implementations.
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
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize

/**
 * Response listing the items of a plugin store.
 */
class PluginStoreResponse(
    plugin_id: String = "",
    store_name: String = "",
    store_items: List<PluginStoreItem> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginStoreResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    val plugin_id: String = plugin_id

    val store_name: String = store_name

    val store_items: List<PluginStoreItem> = immutableCopyOf("store_items", store_items)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginStoreResponse) return false
        if (unknownFields != other.unknownFields) return false
        // List equality is element-wise and ordered and uses PluginStoreItem.equals, so the same
        // items in a different order make two responses unequal.
        return plugin_id == other.plugin_id &&
            store_name == other.store_name &&
            store_items == other.store_items
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + plugin_id.hashCode()
            result = result * 37 + store_name.hashCode()
            // The list's hash combines the hash of each item, so each PluginStoreItem computes and
            // caches its own value while this message caches the total.
            result = result * 37 + store_items.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """plugin_id=${sanitize(plugin_id)}"""
        result += """store_name=${sanitize(store_name)}"""
        // The list is shown only when it is non-empty, whereas both strings are printed even when
        // empty.
        if (store_items.isNotEmpty()) result += """store_items=$store_items"""
        return result.joinToString(
            prefix = "PluginStoreResponse{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        val ADAPTER: ProtoAdapter<PluginStoreResponse> = object : ProtoAdapter<PluginStoreResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            PluginStoreResponse::class,
            "type.googleapis.com/socket.plugin.PluginStoreResponse",
            Syntax.PROTO_3,
            null,
            "socket/plugin.proto",
        ) {
            override fun decode(reader: ProtoReader): PluginStoreResponse {
                var plugin_id: String = ""
                var store_name: String = ""
                // Items are appended in the order their tag 3 entries appear, so tags interleaved
                // with other fields still produce one list in wire order.
                val store_items = mutableListOf<PluginStoreItem>()
                val unknownFields = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> plugin_id = STRING.decode(reader)
                        2 -> store_name = STRING.decode(reader)
                        // The nested adapter reads only this entry's length-delimited bytes, and
                        // then control returns here for the next tag.
                        3 -> store_items.add(PluginStoreItem.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginStoreResponse(
                    plugin_id = plugin_id,
                    store_name = store_name,
                    store_items = store_items,
                    unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
                )
            }

            override fun encode(writer: ProtoWriter, value: PluginStoreResponse) {
                if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
                if (value.store_name != "") STRING.encodeWithTag(writer, 2, value.store_name)
                // The repeated adapter writes each item as its own tag 3 entry, and an empty list
                // writes nothing, so no default check is needed here.
                PluginStoreItem.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.store_items)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: PluginStoreResponse) {
                writer.writeBytes(value.unknownFields)
                // This is placed after the unknown fields and before tag 2 because the reverse
                // writer emits fields back to front.
                PluginStoreItem.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.store_items)
                if (value.store_name != "") STRING.encodeWithTag(writer, 2, value.store_name)
                if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
            }

            override fun encodedSize(value: PluginStoreResponse): Int {
                var size = value.unknownFields.size
                if (value.plugin_id != "") size += STRING.encodedSizeWithTag(1, value.plugin_id)
                if (value.store_name != "") size += STRING.encodedSizeWithTag(2, value.store_name)
                // This sums the tagged size of every item, each including its key and length
                // prefix, and it must agree with encode or enclosing length prefixes would be
                // wrong.
                size += PluginStoreItem.ADAPTER.asRepeated().encodedSizeWithTag(3, value.store_items)
                return size
            }

            // Redaction also rebuilds each nested item through its adapter, which strips the
            // items' unknown bytes as well.
            override fun redact(`value`: PluginStoreResponse): PluginStoreResponse = PluginStoreResponse(
                plugin_id = value.plugin_id,
                store_name = value.store_name,
                store_items = value.store_items.redactElements(PluginStoreItem.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
