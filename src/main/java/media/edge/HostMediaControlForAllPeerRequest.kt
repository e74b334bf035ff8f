/*
 * Represents a request to apply a media control to every peer, with one flag each for audio, video
 * and screen share, and serializes it as proto3 through the companion ADAPTER. The flags map to
 * tags 1, 2 and 3, and only true flags are written. An all-false request therefore encodes to
 * nothing but its unknown bytes and decodes back to all false. Decode keeps unrecognised tags in
 * unknownFields, and equals, hashCode and both encoders carry them along with the flags.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/**
 * Request to control audio, video, and/or screen share for all peers in the room.
 */
public class HostMediaControlForAllPeerRequest(
  audio: Boolean = false,
  video: Boolean = false,
  screen_share: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<HostMediaControlForAllPeerRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Control audio for all peers
   */
  public val audio: Boolean = audio

  /**
   * Control video for all peers
   */
  public val video: Boolean = video

  /**
   * Control screen share for all peers
   */
  public val screen_share: Boolean = screen_share

  // This message type has no builder.
  override fun newBuilder(): Nothing = throw UnsupportedOperationException("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is HostMediaControlForAllPeerRequest) return false
    // Unknown bytes are compared first, so otherwise identical requests differ if one of them kept
    // extra tags from decoding.
    if (unknownFields != other.unknownFields) return false
    if (audio != other.audio) return false
    if (video != other.video) return false
    if (screen_share != other.screen_share) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is computed once and cached in the base class field, where zero means not cached
    // yet.
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies by 37 before adding the next field's hash, so the position of a flag
      // matters: audio true with video false hashes differently from the reverse.
      result = result * 37 + audio.hashCode()
      result = result * 37 + video.hashCode()
      result = result * 37 + screen_share.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Booleans are printed directly without sanitizing, and all three flags appear even when
    // false.
    result += """audio=$audio"""
    result += """video=$video"""
    result += """screen_share=$screen_share"""
    return result.joinToString(prefix = "HostMediaControlForAllPeerRequest{", separator = ", ",
        postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<HostMediaControlForAllPeerRequest> = object :
        ProtoAdapter<HostMediaControlForAllPeerRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      HostMediaControlForAllPeerRequest::class, 
      "type.googleapis.com/media.edge.HostMediaControlForAllPeerRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: HostMediaControlForAllPeerRequest): Int {
        var size = value.unknownFields.size
        // Example: with all three flags true, each adds one tag byte and one value byte, giving 6
        // plus the unknown bytes; a false flag adds 0.
        if (value.audio != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.audio)
        if (value.video != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.video)
        if (value.screen_share != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3,
            value.screen_share)
        return size
      }

      override fun encode(writer: ProtoWriter, value: HostMediaControlForAllPeerRequest) {
        if (value.audio != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.audio)
        if (value.video != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.video)
        if (value.screen_share != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
            value.screen_share)
        writer.writeBytes(value.unknownFields)
      }

      // This writer prepends, so fields go out in descending tag order after the unknown bytes.
      // The final bytes then read tags 1, 2, 3 followed by the unknown bytes, matching the forward
      // encode.
      override fun encode(writer: ReverseProtoWriter, value: HostMediaControlForAllPeerRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.screen_share != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
            value.screen_share)
        if (value.video != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.video)
        if (value.audio != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.audio)
      }

      override fun decode(reader: ProtoReader): HostMediaControlForAllPeerRequest {
        var audio: Boolean = false
        var video: Boolean = false
        var screen_share: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag overwrites the earlier value, so the last occurrence in the input
            // decides the flag.
            1 -> audio = ProtoAdapter.BOOL.decode(reader)
            2 -> video = ProtoAdapter.BOOL.decode(reader)
            3 -> screen_share = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostMediaControlForAllPeerRequest(
          audio = audio,
          video = video,
          screen_share = screen_share,
          unknownFields = unknownFields
        )
      }

      // Flags are copied unchanged; only the unknown bytes are discarded in the redacted copy.
      @Suppress("UNCHECKED_CAST")
      override fun redact(`value`: HostMediaControlForAllPeerRequest):
          HostMediaControlForAllPeerRequest = HostMediaControlForAllPeerRequest(
        audio = value.audio,
        video = value.video,
        screen_share = value.screen_share,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
