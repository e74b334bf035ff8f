/*
 * Defines a proto3 message that pairs a store key string with an optional byte payload, and the
 * Wire adapter that reads and writes it. Unlike the string key, the payload is nullable, and its
 * encode and size calls have no default check. As a result, an empty but non-null payload is still
 * written under tag 2 and reads back as present. The adapter's decode, encode and size methods
 * have to treat the payload the same way for lengths to stay consistent.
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

class StoreKeys(
    store_key: String = "",
    payload: ByteString? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<StoreKeys, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    val store_key: String = store_key

    /**
     * Null means tag 2 was absent from the decoded bytes, while an empty ByteString means it was
     * present with length zero.
     */
    val payload: ByteString? = payload

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is StoreKeys) return false
        if (unknownFields != other.unknownFields) return false
        return store_key == other.store_key &&
            payload == other.payload
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + store_key.hashCode()
            // A null payload adds 0 at this step, so only the other fields and the unknown bytes
            // shape the hash in that case.
            result = result * 37 + (payload?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """store_key=${sanitize(store_key)}"""
        // The payload entry is left out when null, while the key is printed even when empty.
        if (payload != null) result += """payload=$payload"""
        return result.joinToString(
            prefix = "StoreKeys{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        val ADAPTER: ProtoAdapter<StoreKeys> = object : ProtoAdapter<StoreKeys>(
            FieldEncoding.LENGTH_DELIMITED,
            StoreKeys::class,
            "type.googleapis.com/socket.plugin.StoreKeys",
            Syntax.PROTO_3,
            null,
            "socket/plugin.proto",
        ) {
            override fun decode(reader: ProtoReader): StoreKeys {
                var store_key: String = ""
                // This starts as null rather than empty so that an absent tag 2 can still be told
                // apart after decoding.
                var payload: ByteString? = null
                val unknownFields = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> store_key = STRING.decode(reader)
                        2 -> payload = BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return StoreKeys(
                    store_key = store_key,
                    payload = payload,
                    unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
                )
            }

            override fun encode(writer: ProtoWriter, value: StoreKeys) {
                if (value.store_key != "") STRING.encodeWithTag(writer, 1, value.store_key)
                // There is no emptiness check here, so a non-null empty payload writes its key and
                // a zero length, two bytes, and keeps its presence on the wire.
                BYTES.encodeWithTag(writer, 2, value.payload)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: StoreKeys) {
                writer.writeBytes(value.unknownFields)
                // This is written between the unknown bytes and tag 1 because the reverse writer
                // emits fields back to front.
                BYTES.encodeWithTag(writer, 2, value.payload)
                if (value.store_key != "") STRING.encodeWithTag(writer, 1, value.store_key)
            }

            override fun encodedSize(value: StoreKeys): Int {
                var size = value.unknownFields.size
                if (value.store_key != "") size += STRING.encodedSizeWithTag(1, value.store_key)
                // This is sized without a default check to match the unguarded payload writes in
                // both encode methods.
                size += BYTES.encodedSizeWithTag(2, value.payload)
                return size
            }

            // The payload is not marked for redaction, so only the unknown bytes are cleared.
            override fun redact(`value`: StoreKeys): StoreKeys = StoreKeys(
                store_key = value.store_key,
                payload = value.payload,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
