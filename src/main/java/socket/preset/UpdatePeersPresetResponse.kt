/*
 * Defines a proto3 response message holding a repeated list of UpdatePeerPreset entries under tag
 * 1, plus any unknown fields. Decoding collects each tag 1 entry in the order it arrives and keeps
 * unrecognized tags. Encoding writes every element as its own tag 1 record, followed by the
 * unknown bytes. hashCode is cached in the inherited field, with 0 meaning not yet computed, and
 * no builder is offered.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements

public class UpdatePeersPresetResponse(
  updatePeersPresets: List<UpdatePeerPreset> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdatePeersPresetResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; build new instances through the constructor instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * The constructor argument is copied into an immutable list, so later changes to the caller's
   * list do not reach the message.
   */
  public val updatePeersPresets: List<UpdatePeerPreset> =
      immutableCopyOf("update_peers_presets", updatePeersPresets)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdatePeersPresetResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (updatePeersPresets != other.updatePeersPresets) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The list hash combines the element hashes, and each element caches its own hash.
      result = result * 37 + updatePeersPresets.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list adds nothing, so an empty response prints as UpdatePeersPresetResponse{}.
    if (updatePeersPresets.isNotEmpty()) result += """update_peers_presets=$updatePeersPresets"""
    return result.joinToString(prefix = "UpdatePeersPresetResponse{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<UpdatePeersPresetResponse> = object :
        ProtoAdapter<UpdatePeersPresetResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdatePeersPresetResponse::class, 
      "type.googleapis.com/socket.preset.UpdatePeersPresetResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun decode(reader: ProtoReader): UpdatePeersPresetResponse {
        // Entries are appended in arrival order, which keeps the sender's element order. If no tag
        // 1 appears, the result holds an empty list.
        val update_peers_presets = mutableListOf<UpdatePeerPreset>()
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            // Each tag 1 occurrence is one complete nested message, decoded by UpdatePeerPreset's
            // own adapter.
            1 -> update_peers_presets.add(UpdatePeerPreset.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return UpdatePeersPresetResponse(
          updatePeersPresets = update_peers_presets,
          unknownFields = unknownFields
        )
      }

      override fun encode(writer: ProtoWriter, value: UpdatePeersPresetResponse) {
        // The repeated adapter writes one length-delimited tag 1 record per element. An empty list
        // writes nothing.
        UpdatePeerPreset.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.updatePeersPresets)
        writer.writeBytes(value.unknownFields)
      }

      // unknownFields goes first here, the reverse of encode. Keep the two orders mirrored.
      override fun encode(writer: ReverseProtoWriter, value: UpdatePeersPresetResponse) {
        writer.writeBytes(value.unknownFields)
        UpdatePeerPreset.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.updatePeersPresets)
      }

      override fun encodedSize(value: UpdatePeersPresetResponse): Int {
        // Must cover the same entries as encode so that the size matches the written bytes.
        var size = value.unknownFields.size
        // This is the sum of each element's tagged size, and it is 0 for an empty list.
        size += UpdatePeerPreset.ADAPTER.asRepeated().encodedSizeWithTag(1, 
            value.updatePeersPresets)
        return size
      }

      // Each element is redacted through UpdatePeerPreset's adapter, and the response's own
      // unknown fields are dropped.
      override fun redact(`value`: UpdatePeersPresetResponse): UpdatePeersPresetResponse =
          UpdatePeersPresetResponse(value.updatePeersPresets.redactElements(UpdatePeerPreset.ADAPTER), ByteString.EMPTY)
    }
  }
}
