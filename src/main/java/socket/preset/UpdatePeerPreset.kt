package socket.preset

import rh.ByteString
import wa.FieldEncoding
import wa.Message
import wa.ProtoAdapter
import wa.ProtoReader
import wa.ProtoWriter
import wa.ReverseProtoWriter
import wa.Syntax
import xa.Internal

/**
 * Proto3 message. An empty userIds and a null patch count as unset and are never written.
 */
public class UpdatePeerPreset(
  public val userIds: String = "",
  public val patch: Patch? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdatePeerPreset, Nothing>(ADAPTER, unknownFields) {
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdatePeerPreset) return false
    if (unknownFields != other.unknownFields) return false
    if (userIds != other.userIds) return false
    if (patch != other.patch) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached, and 0 means not yet computed, so a hash that really is 0 is recomputed
    // on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + userIds.hashCode()
      result = result * 37 + (patch?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // userIds is always listed, even when empty. patch is listed only when set.
    result += """user_ids=${Internal.c(userIds)}"""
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
      override fun c(reader: ProtoReader): UpdatePeerPreset {
        val token = reader.e()
        var userIds: String = ""
        var patch: Patch? = null
        while (true) {
          val tag = reader.h()
          // A tag of -1 ends the field loop.
          if (tag == -1) break
          when (tag) {
            1 -> userIds = ProtoAdapter.J.c(reader)
            // A repeated tag 2 replaces the earlier patch, so the last one read wins.
            2 -> patch = Patch.ADAPTER.c(reader)
            else -> reader.n(tag)
          }
        }
        val unknownFields = reader.f(token)
        return UpdatePeerPreset(
          userIds = userIds,
          patch = patch,
          unknownFields = unknownFields
        )
      }

      override fun f(writer: ProtoWriter, value: UpdatePeerPreset) {
        // An empty string is the proto3 default and is skipped, so "" and unset encode the same.
        if (value.userIds != "") ProtoAdapter.J.i(writer, 1, value.userIds)
        if (value.patch != null) Patch.ADAPTER.i(writer, 2, value.patch)
        writer.a(value.unknownFields)
      }

      // Steps run in the opposite order from f. A new field must be added to both in mirrored
      // positions.
      override fun g(writer: ReverseProtoWriter, value: UpdatePeerPreset) {
        writer.g(value.unknownFields)
        if (value.patch != null) Patch.ADAPTER.j(writer, 2, value.patch)
        if (value.userIds != "") ProtoAdapter.J.j(writer, 1, value.userIds)
      }

      // Must apply the same skip rules as f, or the computed size will not match the bytes
      // written.
      override fun k(value: UpdatePeerPreset): Int {
        var size = value.unknownFields.G()
        if (value.userIds != "") size += ProtoAdapter.J.l(1, value.userIds)
        if (value.patch != null) size += Patch.ADAPTER.l(2, value.patch)
        return size
      }
    }
  }
}
