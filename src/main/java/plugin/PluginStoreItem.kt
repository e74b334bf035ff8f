/*
 * Defines an immutable proto3 message holding a timestamp, a peer id, a store key and a byte
 * payload, plus the Wire adapter that reads and writes it. Values are built only through the
 * constructor. The adapter's decode loop fills local variables field by field and passes them,
 * along with any unrecognised tags, to that constructor. Encoding leaves out any field still at
 * its default, so a field set to an empty value and a field never set produce the same bytes.
 * Equality and the cached hash both include the kept unknown bytes, so two items with identical
 * fields but different unknown data are not equal.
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
import com.squareup.wire.internal.sanitize

/**
 * Item of a `PluginStoreResponse`.
 */
class PluginStoreItem(
    timestamp: String = "",
    peer_id: String = "",
    store_key: String = "",
    payload: ByteString = ByteString.EMPTY,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginStoreItem, Nothing>(ADAPTER, unknownFields) {
    /**
     * Builders are disabled, so new values come only from the constructor, and changing one field
     * means passing every field again.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    val timestamp: String = timestamp

    val peer_id: String = peer_id

    val store_key: String = store_key

    val payload: ByteString = payload

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginStoreItem) return false
        // Unknown fields are compared before the declared ones, so unknown bytes carried along
        // from decoding make otherwise identical items unequal.
        if (unknownFields != other.unknownFields) return false
        return timestamp == other.timestamp &&
            peer_id == other.peer_id &&
            store_key == other.store_key &&
            payload == other.payload
    }

    override fun hashCode(): Int {
        // The hash is cached in the base class, and zero means it has not been computed yet, so a
        // result that happens to be zero is recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the running value by 37 and adds the next field's hash, and Int
            // overflow wraps silently; for example, an unknown-field hash of 0 and a timestamp
            // hash of 5 give 0 * 37 + 5 = 5 after this line.
            result = result * 37 + timestamp.hashCode()
            result = result * 37 + peer_id.hashCode()
            result = result * 37 + store_key.hashCode()
            result = result * 37 + payload.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Strings go through sanitize before being joined, while the payload is printed with
        // ByteString's own toString.
        result += """timestamp=${sanitize(timestamp)}"""
        result += """peer_id=${sanitize(peer_id)}"""
        result += """store_key=${sanitize(store_key)}"""
        result += """payload=$payload"""
        return result.joinToString(
            prefix = "PluginStoreItem{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        val ADAPTER: ProtoAdapter<PluginStoreItem> = object : ProtoAdapter<PluginStoreItem>(
            FieldEncoding.LENGTH_DELIMITED,
            PluginStoreItem::class,
            "type.googleapis.com/socket.plugin.PluginStoreItem",
            Syntax.PROTO_3,
            null,
            "socket/plugin.proto",
        ) {
            override fun decode(reader: ProtoReader): PluginStoreItem {
                var timestamp: String = ""
                var peer_id: String = ""
                var store_key: String = ""
                var payload: ByteString = ByteString.EMPTY
                // beginMessage returns a token that must be handed back to
                // endMessageAndGetUnknownFields after the loop, which closes this message and
                // collects the skipped fields.
                val unknownFields = reader.beginMessage()
                while (true) {
                    // nextTag returns -1 at the end of this message's bytes, and a repeated tag
                    // overwrites the earlier value, so the last occurrence wins.
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> timestamp = STRING.decode(reader)
                        2 -> peer_id = STRING.decode(reader)
                        3 -> store_key = STRING.decode(reader)
                        4 -> payload = BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginStoreItem(
                    timestamp = timestamp,
                    peer_id = peer_id,
                    store_key = store_key,
                    payload = payload,
                    unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
                )
            }

            override fun encode(writer: ProtoWriter, value: PluginStoreItem) {
                // Fields equal to their proto3 default are skipped; for example, a timestamp of
                // "abc" costs one key byte, one length byte and three data bytes, five in total,
                // while an empty timestamp costs nothing.
                if (value.timestamp != "") STRING.encodeWithTag(writer, 1, value.timestamp)
                if (value.peer_id != "") STRING.encodeWithTag(writer, 2, value.peer_id)
                if (value.store_key != "") STRING.encodeWithTag(writer, 3, value.store_key)
                if (value.payload != ByteString.EMPTY) BYTES.encodeWithTag(writer, 4, value.payload)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer builds output from the end backwards, so fields are emitted in
            // descending tag order with the unknown bytes first, which gives the same byte order
            // as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: PluginStoreItem) {
                writer.writeBytes(value.unknownFields)
                if (value.payload != ByteString.EMPTY) BYTES.encodeWithTag(writer, 4, value.payload)
                if (value.store_key != "") STRING.encodeWithTag(writer, 3, value.store_key)
                if (value.peer_id != "") STRING.encodeWithTag(writer, 2, value.peer_id)
                if (value.timestamp != "") STRING.encodeWithTag(writer, 1, value.timestamp)
            }

            // This must mirror the default checks in both encode methods, or the length prefix
            // written by an enclosing message would not match the bytes actually produced.
            override fun encodedSize(value: PluginStoreItem): Int {
                var size = value.unknownFields.size
                if (value.timestamp != "") size += STRING.encodedSizeWithTag(1, value.timestamp)
                if (value.peer_id != "") size += STRING.encodedSizeWithTag(2, value.peer_id)
                if (value.store_key != "") size += STRING.encodedSizeWithTag(3, value.store_key)
                if (value.payload != ByteString.EMPTY) size += BYTES.encodedSizeWithTag(4, value.payload)
                return size
            }

            // No field is marked for redaction, so the result keeps every declared value and only
            // drops the unknown bytes.
            override fun redact(`value`: PluginStoreItem): PluginStoreItem = PluginStoreItem(
                timestamp = value.timestamp,
                peer_id = value.peer_id,
                store_key = value.store_key,
                payload = value.payload,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
