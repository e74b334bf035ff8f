/*
 * Holds three optional poll permission flags, for creating, voting and viewing, as an immutable
 * proto3 message with a companion Wire ProtoAdapter that converts it to and from bytes. The decode
 * loop fills the flags by tag number and keeps any other tags as unknown fields. The two encode
 * methods write identical output in opposite orders, and encodedSize predicts that output's
 * length. Equality, hashing and toString all treat a null flag as an absent field.
 */
package socket.preset

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class PollsPermissionUpdate(
  public val canCreate: Boolean? = null,
  public val canVote: Boolean? = null,
  public val canView: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollsPermissionUpdate, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Kotlin code cannot call this builder accessor, and it throws AssertionError if it is reached
   * at all.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PollsPermissionUpdate) return false
    // The unknown-field bytes are compared before the flags and must match exactly.
    if (unknownFields != other.unknownFields) return false
    if (canCreate != other.canCreate) return false
    if (canVote != other.canVote) return false
    if (canView != other.canView) return false
    return true
  }

  override fun hashCode(): Int {
    // The result is memoised in the base class, and zero marks it as not yet computed. A message
    // whose hash really is zero is therefore rehashed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (canCreate?.hashCode() ?: 0)
      result = result * 37 + (canVote?.hashCode() ?: 0)
      result = result * 37 + (canView?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Only non-null flags are printed. For example, a message with only canVote = false renders as
    // PollsPermissionUpdate{can_vote=false}.
    if (canCreate != null) result += """can_create=$canCreate"""
    if (canVote != null) result += """can_vote=$canVote"""
    if (canView != null) result += """can_view=$canView"""
    return result.joinToString(prefix = "PollsPermissionUpdate{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PollsPermissionUpdate> = object :
        ProtoAdapter<PollsPermissionUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      PollsPermissionUpdate::class, 
      "type.googleapis.com/socket.preset.PollsPermissionUpdate", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun decode(reader: ProtoReader): PollsPermissionUpdate {
        var canCreate: Boolean? = null
        var canVote: Boolean? = null
        var canView: Boolean? = null
        val unknownFields = reader.beginMessage()
        while (true) {
          // Reading stops at tag -1. Tags 1 to 3 map to create, vote and view, and unrecognised
          // tags are buffered so they can be re-emitted on encode. A duplicated tag keeps its last
          // value.
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> canCreate = ProtoAdapter.BOOL.decode(reader)
            2 -> canVote = ProtoAdapter.BOOL.decode(reader)
            3 -> canView = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PollsPermissionUpdate(
          canCreate = canCreate,
          canVote = canVote,
          canView = canView,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      override fun encode(writer: ProtoWriter, value: PollsPermissionUpdate) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canCreate)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canVote)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.canView)
        writer.writeBytes(value.unknownFields)
      }

      // The ReverseProtoWriter builds output back to front, so the unknown bytes go first and the
      // tags follow from 3 down to 1. The finished bytes then match the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: PollsPermissionUpdate) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.canView)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canVote)
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canCreate)
      }

      // Each non-null flag costs two bytes: a one-byte key and a one-byte boolean. With all three
      // set, the size is 6 plus the unknown field length.
      override fun encodedSize(value: PollsPermissionUpdate): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canCreate)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.canVote)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.canView)
        return size
      }

      // Copies all three flags and discards only the unknown fields.
      override fun redact(`value`: PollsPermissionUpdate): PollsPermissionUpdate =
          PollsPermissionUpdate(value.canCreate, value.canVote, value.canView, ByteString.EMPTY)
    }
  }
}
