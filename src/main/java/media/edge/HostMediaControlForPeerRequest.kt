/*
 * Carries a request that names one participant and sets three on/off flags (audio, video and
 * scree_share) as an immutable proto3 Wire message with tags 1 to 4. Every path in ADAPTER skips a
 * field at its default, meaning an empty id or false, so decoding a missing field gives back the
 * same default. Values are set only through the constructor. Unrecognized tags travel in
 * unknownFields and count in equals and hashCode.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class HostMediaControlForPeerRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  public val participant_id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  public val audio: Boolean = false,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  public val video: Boolean = false,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  public val scree_share: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<HostMediaControlForPeerRequest, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is HostMediaControlForPeerRequest) return false
    // The unknown fields are compared first. Two requests with the same four values are still
    // unequal if only one of them carried extra tags.
    if (unknownFields != other.unknownFields) return false
    if (participant_id != other.participant_id) return false
    if (audio != other.audio) return false
    if (video != other.video) return false
    if (scree_share != other.scree_share) return false
    return true
  }

  /**
   * Each step multiplies by 37 and adds the hash of the next field in declaration order. Boolean
   * hashes are 1231 for true and 1237 for false, so flipping any flag changes the result. The
   * value is cached with 0 meaning not yet computed.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_id.hashCode()
      result = result * 37 + audio.hashCode()
      result = result * 37 + video.hashCode()
      result = result * 37 + scree_share.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Only the string goes through sanitize. The flags are printed as they are, and all four
    // fields appear even when they hold their defaults.
    result += """participant_id=${sanitize(participant_id)}"""
    result += """audio=$audio"""
    result += """video=$video"""
    result += """scree_share=$scree_share"""
    return result.joinToString(prefix = "HostMediaControlForPeerRequest{", separator = ", ",
        postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<HostMediaControlForPeerRequest> = object :
        ProtoAdapter<HostMediaControlForPeerRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      HostMediaControlForPeerRequest::class, 
      "type.googleapis.com/media.edge.HostMediaControlForPeerRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // This must match exactly what encode writes. For example, participant_id "p1" with audio
      // true and the other flags false gives 1+1+2 = 4 bytes for the id plus 2 for audio (key and
      // one varint byte), so 6 bytes plus the size of unknownFields.
      public override fun encodedSize(`value`: HostMediaControlForPeerRequest): Int {
        var size = value.unknownFields.size
        if (value.participant_id != "") size += STRING.encodedSizeWithTag(1, value.participant_id)
        if (value.audio != false) size += BOOL.encodedSizeWithTag(2, value.audio)
        if (value.video != false) size += BOOL.encodedSizeWithTag(3, value.video)
        if (value.scree_share != false) size += BOOL.encodedSizeWithTag(4, value.scree_share)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: HostMediaControlForPeerRequest):
          Unit {
        if (value.participant_id != "") STRING.encodeWithTag(writer, 1, value.participant_id)
        if (value.audio != false) BOOL.encodeWithTag(writer, 2, value.audio)
        if (value.video != false) BOOL.encodeWithTag(writer, 3, value.video)
        if (value.scree_share != false) BOOL.encodeWithTag(writer, 4, value.scree_share)
        writer.writeBytes(value.unknownFields)
      }

      // Fields go in descending tag order, 4 down to 1, after the unknown fields. Because the
      // reverse writer builds from the end, the output reads tags 1 to 4 and then the unknown
      // bytes, the same as the forward encode.
      public override fun encode(writer: ReverseProtoWriter,
          `value`: HostMediaControlForPeerRequest): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.scree_share != false) BOOL.encodeWithTag(writer, 4, value.scree_share)
        if (value.video != false) BOOL.encodeWithTag(writer, 3, value.video)
        if (value.audio != false) BOOL.encodeWithTag(writer, 2, value.audio)
        if (value.participant_id != "") STRING.encodeWithTag(writer, 1, value.participant_id)
      }

      public override fun decode(reader: ProtoReader): HostMediaControlForPeerRequest {
        var participant_id: String = ""
        var audio: Boolean = false
        var video: Boolean = false
        var scree_share: Boolean = false
        // Locals start at the defaults, so an absent tag leaves its field at "" or false. A
        // repeated tag overwrites the earlier value, and any other tag is kept as unknown bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participant_id = STRING.decode(reader)
            2 -> audio = BOOL.decode(reader)
            3 -> video = BOOL.decode(reader)
            4 -> scree_share = BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostMediaControlForPeerRequest(
          participant_id = participant_id,
          audio = audio,
          video = video,
          scree_share = scree_share,
          unknownFields = unknownFields
        )
      }

      // All four values pass through unchanged because none is marked for redaction. Only
      // unknownFields is emptied.
      public override fun redact(`value`: HostMediaControlForPeerRequest):
          HostMediaControlForPeerRequest = HostMediaControlForPeerRequest(
        participant_id = value.participant_id,
        audio = value.audio,
        video = value.video,
        scree_share = value.scree_share,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
