/*
 * Holds whether a user can produce and consume a stream, each as a StreamPermissionType, in an
 * immutable proto3 message serialized through the companion ADAPTER. The enum values are encoded
 * and decoded by StreamPermissionType.ADAPTER, which maps numbers through
 * StreamPermissionType.fromValue. When a number has no matching constant, decode keeps it as an
 * unknown varint under the same tag instead of failing, so it is written back on re-encode.
 * Equality and hashing cover both fields and the unknown bytes.
 */
package socket.preset

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

/**
 * Null means the field was absent or carried an unrecognized enum number. In the second case the
 * number sits in unknownFields.
 */
class StreamPermission(
    val canProduce: StreamPermissionType? = null,
    val canConsume: StreamPermissionType? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<StreamPermission, Nothing>(ADAPTER, unknownFields) {
    /**
     * No builder exists for this message, so this always throws.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is StreamPermission) return false
        if (unknownFields != other.unknownFields) return false
        if (canProduce != other.canProduce) return false
        if (canConsume != other.canConsume) return false
        return true
    }

    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Enum hashes are mixed in with the factor 37, and a null field adds 0.
            result = result * 37 + canProduce.hashCode()
            result = result * 37 + canConsume.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // toString prints the enum constant names, e.g.
        // StreamPermission{can_produce=STREAM_PERMISSION_TYPE_ALLOWED}.
        if (canProduce != null) result += """can_produce=$canProduce"""
        if (canConsume != null) result += """can_consume=$canConsume"""
        return result.joinToString(
            prefix = "StreamPermission{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        val ADAPTER: ProtoAdapter<StreamPermission> = object : ProtoAdapter<StreamPermission>(
            FieldEncoding.LENGTH_DELIMITED, 
            StreamPermission::class, 
            "type.googleapis.com/socket.preset.StreamPermission", 
            Syntax.PROTO_3, 
            null, 
            "socket/preset.proto"
        ) {
            override fun encodedSize(value: StreamPermission): Int {
                // Each set field costs one key byte plus the varint of its enum number. Values 0
                // to 3 take one byte, so a message with both fields set and no unknown fields is 4
                // bytes.
                var size = value.unknownFields.size
                size += StreamPermissionType.ADAPTER.encodedSizeWithTag(1, value.canProduce)
                size += StreamPermissionType.ADAPTER.encodedSizeWithTag(2, value.canConsume)
                return size
            }

            override fun encode(writer: ProtoWriter, value: StreamPermission) {
                StreamPermissionType.ADAPTER.encodeWithTag(writer, 1, value.canProduce)
                StreamPermissionType.ADAPTER.encodeWithTag(writer, 2, value.canConsume)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: StreamPermission) {
                // Written first because the reverse writer prepends, which leaves unknownFields
                // after tags 1 and 2 in the final bytes.
                writer.writeBytes(value.unknownFields)
                StreamPermissionType.ADAPTER.encodeWithTag(writer, 2, value.canConsume)
                StreamPermissionType.ADAPTER.encodeWithTag(writer, 1, value.canProduce)
            }

            override fun decode(reader: ProtoReader): StreamPermission {
                var canProduce: StreamPermissionType? = null
                var canConsume: StreamPermissionType? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If the number on the wire has no constant, e.g. 7, the exception carries
                        // 7. It is stored as an unknown varint under tag 1, and canProduce stays
                        // null.
                        1 -> try {
                            canProduce = StreamPermissionType.ADAPTER.decode(reader)
                        } catch (e: EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // Same handling as tag 1, so an unrecognized consume value is preserved
                        // rather than lost.
                        2 -> try {
                            canConsume = StreamPermissionType.ADAPTER.decode(reader)
                        } catch (e: EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                return StreamPermission(
                        canProduce = canProduce,
                        canConsume = canConsume,
                        unknownFields = unknownFields
                )
            }

            // Only the unknown bytes are removed, which also drops any preserved unrecognized enum
            // numbers.
            override fun redact(`value`: StreamPermission): StreamPermission =
                StreamPermission(value.canProduce, value.canConsume, ByteString.EMPTY)
        }
    }
}
