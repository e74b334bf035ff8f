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
 * Proto3 message holding a repeated list of UpdatePeerPreset entries. An empty list is the
 * default.
 */
public class UpdatePeersPresetResponse(
  updatePeersPresets: List<UpdatePeerPreset> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdatePeersPresetResponse, Nothing>(ADAPTER, unknownFields) {
  public val updatePeersPresets: List<UpdatePeerPreset> =
      Internal.a("update_peers_presets", updatePeersPresets)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdatePeersPresetResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (updatePeersPresets != other.updatePeersPresets) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached, and 0 means not yet computed, so a real hash of 0 is recomputed every
    // time.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + updatePeersPresets.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out, so an empty response prints as "UpdatePeersPresetResponse{}".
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
      override fun c(reader: ProtoReader): UpdatePeersPresetResponse {
        // Each tag 1 record is appended as it is read, so entries keep their wire order.
        val update_peers_presets = mutableListOf<UpdatePeerPreset>()
        val token = reader.e()
        while (true) {
          val tag = reader.h()
          if (tag == -1) break
          when (tag) {
            1 -> update_peers_presets.add(UpdatePeerPreset.ADAPTER.c(reader))
            else -> reader.n(tag)
          }
        }
        val unknownFields = reader.f(token)
        return UpdatePeersPresetResponse(
          updatePeersPresets = update_peers_presets,
          unknownFields = unknownFields
        )
      }

      override fun f(writer: ProtoWriter, value: UpdatePeersPresetResponse) {
        // Every entry is written under field number 1, in list order.
        UpdatePeerPreset.ADAPTER.a().i(writer, 1, value.updatePeersPresets)
        writer.a(value.unknownFields)
      }

      // unknownFields goes first here, the reverse of f. Keep the two orders mirrored.
      override fun g(writer: ReverseProtoWriter, value: UpdatePeersPresetResponse) {
        writer.g(value.unknownFields)
        UpdatePeerPreset.ADAPTER.a().j(writer, 1, value.updatePeersPresets)
      }

      override fun k(value: UpdatePeersPresetResponse): Int {
        // Must cover the same entries as f so that the size matches the written bytes.
        var size = value.unknownFields.G()
        size += UpdatePeerPreset.ADAPTER.a().l(1, 
            value.updatePeersPresets)
        return size
      }
    }
  }
}
