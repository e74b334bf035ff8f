/*
 * Holds the private chat flags (send, receive, text and files) as an immutable proto3 message and
 * moves it to and from bytes only through the companion ADAPTER, which the Message base class
 * receives at construction. Decoding fills nullable locals tag by tag. Both encode paths write
 * tags 1 to 4 followed by any unrecognized bytes kept in unknownFields. Equality, hashing and
 * toString treat null as "not set", so an absent flag is never equal to false.
 */
package socket.preset

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

/**
 * A null flag means the field was absent on the wire and is skipped when encoding. unknownFields
 * carries tags this class does not know, so they survive a decode and encode round trip.
 */
class PrivateChatPermission(
    val canSend: Boolean? = null,
    val canReceive: Boolean? = null,
    val text: Boolean? = null,
    val files: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PrivateChatPermission, Nothing>(ADAPTER, unknownFields) {
    /**
     * No builder type exists here, so this always throws. Instances come from the constructor or
     * from ADAPTER.decode.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PrivateChatPermission) return false
        // Unknown bytes take part in equality, so equal flags with different unrecognized fields
        // still compare unequal.
        if (unknownFields != other.unknownFields) return false
        if (canSend != other.canSend) return false
        if (canReceive != other.canReceive) return false
        if (text != other.text) return false
        if (files != other.files) return false
        return true
    }

    override fun hashCode(): Int {
        // The value is cached in the base class field. A computed result of 0 looks the same as
        // "not cached" and is recomputed on each call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies by 37 and adds the next flag's hash, and a null flag adds 0.
            result = result * 37 + canSend.hashCode()
            result = result * 37 + canReceive.hashCode()
            result = result * 37 + text.hashCode()
            result = result * 37 + files.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Only non-null flags are listed, under their proto names. For example, canSend=true and
        // files=true gives PrivateChatPermission{can_send=true, files=true}, and all nulls give
        // PrivateChatPermission{}.
        val result = mutableListOf<String>()
        if (canSend != null) result += """can_send=$canSend"""
        if (canReceive != null) result += """can_receive=$canReceive"""
        if (text != null) result += """text=$text"""
        if (files != null) result += """files=$files"""
        return result.joinToString(
            prefix = "PrivateChatPermission{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        val ADAPTER: ProtoAdapter<PrivateChatPermission> = object : ProtoAdapter<PrivateChatPermission>(
            FieldEncoding.LENGTH_DELIMITED, 
            PrivateChatPermission::class, 
            "type.googleapis.com/socket.preset.PrivateChatPermission", 
            Syntax.PROTO_3, 
            null, 
            "socket/preset.proto"
        ) {
            override fun encodedSize(value: PrivateChatPermission): Int {
                // Starts from the raw unknown bytes and adds each set flag at one key byte plus
                // one value byte. So canSend=true and files=true with no unknown fields gives 4.
                var size = value.unknownFields.size
                size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canSend)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.canReceive)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.text)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.files)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PrivateChatPermission) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canSend)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canReceive)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.text)
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.files)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: PrivateChatPermission) {
                // The reverse writer fills from the end, so writing unknownFields first and tags 4
                // down to 1 produces the same byte order as the forward encode.
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.files)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.text)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canReceive)
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canSend)
            }

            override fun decode(reader: ProtoReader): PrivateChatPermission {
                var canSend: Boolean? = null
                var canReceive: Boolean? = null
                var text: Boolean? = null
                var files: Boolean? = null
                // forEachTag reads to the end of the message and returns the bytes collected by
                // readUnknownField. A repeated tag keeps its last value, and a missing tag leaves
                // its flag null.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> canSend = ProtoAdapter.BOOL.decode(reader)
                        2 -> canReceive = ProtoAdapter.BOOL.decode(reader)
                        3 -> text = ProtoAdapter.BOOL.decode(reader)
                        4 -> files = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PrivateChatPermission(
                        canSend = canSend,
                        canReceive = canReceive,
                        text = text,
                        files = files,
                        unknownFields = unknownFields
                )
            }

            // Only unknownFields is dropped. The four flags are copied unchanged.
            override fun redact(`value`: PrivateChatPermission): PrivateChatPermission =
                PrivateChatPermission(value.canSend, value.canReceive, value.text, value.files, ByteString.EMPTY)
        }
    }
}
