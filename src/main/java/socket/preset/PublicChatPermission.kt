/*
 * Holds the public chat flags (send, text and files) as an immutable proto3 message with no
 * receive flag, and converts it through the companion ADAPTER passed to the Message base class.
 * The tag numbers are 1 to 3 in that order, and decode, both encode paths and encodedSize must
 * agree on them. Unrecognized tags are kept as raw bytes in unknownFields and written back after
 * the known ones.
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
 * Null means a flag was not present. It is left out of the encoded bytes and of toString.
 */
class PublicChatPermission(
    val canSend: Boolean? = null,
    val text: Boolean? = null,
    val files: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PublicChatPermission, Nothing>(ADAPTER, unknownFields) {
    /**
     * This message has no builder, so any call fails with an AssertionError.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PublicChatPermission) return false
        // Messages differing only in unrecognized bytes are still unequal.
        if (unknownFields != other.unknownFields) return false
        if (canSend != other.canSend) return false
        if (text != other.text) return false
        if (files != other.files) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is computed lazily once and stored. A result of exactly 0 is recomputed every
        // time.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + canSend.hashCode()
            result = result * 37 + text.hashCode()
            result = result * 37 + files.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // For example, text=false alone prints PublicChatPermission{text=false}.
        val result = mutableListOf<String>()
        if (canSend != null) result += """can_send=$canSend"""
        if (text != null) result += """text=$text"""
        if (files != null) result += """files=$files"""
        return result.joinToString(
            prefix = "PublicChatPermission{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        val ADAPTER: ProtoAdapter<PublicChatPermission> = object : ProtoAdapter<PublicChatPermission>(
            FieldEncoding.LENGTH_DELIMITED, 
            PublicChatPermission::class, 
            "type.googleapis.com/socket.preset.PublicChatPermission", 
            Syntax.PROTO_3, 
            null, 
            "socket/preset.proto"
        ) {
            override fun encodedSize(value: PublicChatPermission): Int {
                // With no unknown fields, canSend=true alone costs 2 bytes: one for the key of tag
                // 1 and one for the boolean value.
                var size = value.unknownFields.size
                size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canSend)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.text)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.files)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PublicChatPermission) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canSend)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.text)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.files)
                // Unknown bytes are appended after tags 1 to 3, matching the reverse encode below.
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: PublicChatPermission) {
                // Bytes are prepended here, so the reversed call order yields tags 1, 2, 3
                // followed by unknownFields.
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.files)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.text)
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canSend)
            }

            override fun decode(reader: ProtoReader): PublicChatPermission {
                var canSend: Boolean? = null
                var text: Boolean? = null
                var files: Boolean? = null
                // Any tag other than 1 to 3 is routed to readUnknownField, and its bytes end up in
                // the returned unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> canSend = ProtoAdapter.BOOL.decode(reader)
                        2 -> text = ProtoAdapter.BOOL.decode(reader)
                        3 -> files = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PublicChatPermission(
                        canSend = canSend,
                        text = text,
                        files = files,
                        unknownFields = unknownFields
                )
            }

            // Redaction only discards unknownFields; every flag is copied as is.
            override fun redact(`value`: PublicChatPermission): PublicChatPermission =
                PublicChatPermission(value.canSend, value.text, value.files, ByteString.EMPTY)
        }
    }
}
