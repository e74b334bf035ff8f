/*
 * Defines an immutable proto3 message that carries a userIds string under tag 1 and an optional
 * nested Patch under tag 2, along with any unknown fields kept from decoding. The companion
 * ADAPTER decodes by reading tags until the end of the message and keeping unrecognized tags, so
 * they are written back out unchanged. When writing, it leaves out fields that hold their proto3
 * default. equals, hashCode and toString all cover the same fields.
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
import com.squareup.wire.internal.sanitize

public class UpdatePeerPreset(
  public val userIds: String = "",
  public val patch: Patch? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdatePeerPreset, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so a changed copy has to be built by calling the constructor with the new
   * values.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdatePeerPreset) return false
    // Retained unknown bytes count toward equality, so two messages with the same userIds and
    // patch can still differ.
    if (unknownFields != other.unknownFields) return false
    if (userIds != other.userIds) return false
    if (patch != other.patch) return false
    return true
  }

  override fun hashCode(): Int {
    // The inherited hashCode field caches the result, and 0 means it has not been computed yet; a
    // hash that really is 0 is recomputed on each call, giving the same value.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + userIds.hashCode()
      // A null patch adds 0, so for a fixed unknownFields the result is (unknownFields hash * 37 +
      // userIds hash) * 37.
      result = result * 37 + (patch?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """user_ids=${sanitize(userIds)}"""
    // userIds is always printed, even when empty, but patch appears only when it is set.
    if (patch != null) result += """patch=$patch"""
    return result.joinToString(prefix = "UpdatePeerPreset{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<UpdatePeerPreset> = object :
        ProtoAdapter<UpdatePeerPreset>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdatePeerPreset::class, 
      "type.googleapis.com/socket.preset.UpdatePeerPreset", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun decode(reader: ProtoReader): UpdatePeerPreset {
        val token = reader.beginMessage()
        var userIds: String = ""
        var patch: Patch? = null
        while (true) {
          val tag = reader.nextTag()
          // nextTag returns -1 once this message's bytes are used up.
          if (tag == -1) break
          when (tag) {
            // If tag 1 appears more than once, each read overwrites the last, so the final
            // occurrence wins.
            1 -> userIds = ProtoAdapter.STRING.decode(reader)
            2 -> patch = Patch.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return UpdatePeerPreset(
          userIds = userIds,
          patch = patch,
          unknownFields = unknownFields
        )
      }

      override fun encode(writer: ProtoWriter, value: UpdatePeerPreset) {
        // An empty string is the proto3 default and is not written. decode starts from "" when tag
        // 1 is absent, so the value survives a round trip.
        if (value.userIds != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.userIds)
        if (value.patch != null) Patch.ADAPTER.encodeWithTag(writer, 2, value.patch)
        writer.writeBytes(value.unknownFields)
      }

      // Steps run in the opposite order from encode. A new field must be added to both in mirrored
      // positions.
      override fun encode(writer: ReverseProtoWriter, value: UpdatePeerPreset) {
        writer.writeBytes(value.unknownFields)
        if (value.patch != null) Patch.ADAPTER.encodeWithTag(writer, 2, value.patch)
        if (value.userIds != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.userIds)
      }

      // Must apply the same skip rules as encode, or the computed size will not match the bytes
      // written.
      override fun encodedSize(value: UpdatePeerPreset): Int {
        var size = value.unknownFields.size
        if (value.userIds != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.userIds)
        if (value.patch != null) size += Patch.ADAPTER.encodedSizeWithTag(2, value.patch)
        return size
      }

      // Keeps userIds as is, redacts patch through its own adapter, and drops all unknown fields.
      override fun redact(`value`: UpdatePeerPreset): UpdatePeerPreset =
          UpdatePeerPreset(value.userIds, value.patch?.let(Patch.ADAPTER::redact), ByteString.EMPTY)
    }
  }
}
