/*
 * Defines the proto3 request that names a plugin to remove and carries a staggered flag, together
 * with the Wire adapter that serialises it. The adapter decodes tag 1 as a string and tag 2 as a
 * bool. Any other tags are kept as unknown bytes and written back out on encode. Because proto3
 * defaults are not written, a request with an empty id and staggered set to false encodes to just
 * its unknown bytes, and it decodes back to the same defaults.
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
 * Request payload for removing a plugin.
 */
class RemovePluginRequest(
    plugin_id: String = "",
    staggered: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RemovePluginRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    val plugin_id: String = plugin_id

    /**
     * This defaults to false, and a false value is never put on the wire, so a receiver cannot
     * tell it apart from an absent field.
     */
    val staggered: Boolean = staggered

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RemovePluginRequest) return false
        if (unknownFields != other.unknownFields) return false
        return plugin_id == other.plugin_id &&
            staggered == other.staggered
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + plugin_id.hashCode()
            // Boolean.hashCode gives 1231 for true and 1237 for false, so the two flag values lead
            // to different hashes when the other fields are the same.
            result = result * 37 + staggered.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """plugin_id=${sanitize(plugin_id)}"""
        result += """staggered=$staggered"""
        return result.joinToString(
            prefix = "RemovePluginRequest{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        val ADAPTER: ProtoAdapter<RemovePluginRequest> = object : ProtoAdapter<RemovePluginRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            RemovePluginRequest::class,
            "type.googleapis.com/socket.plugin.RemovePluginRequest",
            Syntax.PROTO_3,
            null,
            "socket/plugin.proto",
        ) {
            override fun decode(reader: ProtoReader): RemovePluginRequest {
                var plugin_id: String = ""
                var staggered: Boolean = false
                val unknownFields = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> plugin_id = STRING.decode(reader)
                        // A later tag 2 replaces an earlier one, so the last value read wins.
                        2 -> staggered = BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RemovePluginRequest(
                    plugin_id = plugin_id,
                    staggered = staggered,
                    unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
                )
            }

            override fun encode(writer: ProtoWriter, value: RemovePluginRequest) {
                if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
                // Only true is written; for example, staggered set to true adds a one-byte key and
                // a one-byte value, two bytes in total, and encodedSize counts it the same way.
                if (value.staggered) BOOL.encodeWithTag(writer, 2, value.staggered)
                writer.writeBytes(value.unknownFields)
            }

            // Unknown bytes come first, then tag 2, then tag 1, because the reverse writer
            // prepends and this order yields ascending tags in the output.
            override fun encode(writer: ReverseProtoWriter, value: RemovePluginRequest) {
                writer.writeBytes(value.unknownFields)
                if (value.staggered) BOOL.encodeWithTag(writer, 2, value.staggered)
                if (value.plugin_id != "") STRING.encodeWithTag(writer, 1, value.plugin_id)
            }

            // This must apply the same skips as encode so that its total matches the number of
            // bytes written.
            override fun encodedSize(value: RemovePluginRequest): Int {
                var size = value.unknownFields.size
                if (value.plugin_id != "") size += STRING.encodedSizeWithTag(1, value.plugin_id)
                if (value.staggered) size += BOOL.encodedSizeWithTag(2, value.staggered)
                return size
            }

            // Nothing here is marked for redaction, so only the unknown bytes are dropped.
            override fun redact(`value`: RemovePluginRequest): RemovePluginRequest = RemovePluginRequest(
                plugin_id = value.plugin_id,
                staggered = value.staggered,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
