/*
 * Wraps a repeated list of StageRequest messages as field 1 of a proto3 message, with a matching
 * Wire adapter. Each element is encoded and decoded through StageRequest.ADAPTER and nested as a
 * length-delimited entry under tag 1. This adapter therefore handles only the list and the unknown
 * bytes. Decoding preserves element order and keeps unrecognised tags for re-encoding.
 */
package livestream

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

class GetStageRequestsResponse(
  stage_requests: List<StageRequest> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetStageRequestsResponse, Nothing>(ADAPTER, unknownFields) {
  val stage_requests: List<StageRequest> = immutableCopyOf("stage_requests", stage_requests)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetStageRequestsResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (stage_requests != other.stage_requests) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + stage_requests.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Elements are printed with their own toString rather than passed through sanitize, as the
    // user-id lists are.
    if (stage_requests.isNotEmpty()) result += """stage_requests=$stage_requests"""
    return result.joinToString(prefix = "GetStageRequestsResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GetStageRequestsResponse> = object : ProtoAdapter<GetStageRequestsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetStageRequestsResponse::class, 
      "type.googleapis.com/socket.livestreaming.GetStageRequestsResponse", 
      PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      // For each element, this adds the tag, the varint length prefix and the element's own
      // encoded size, then adds the unknown bytes; an empty list adds nothing.
      override fun encodedSize(value: GetStageRequestsResponse): Int = StageRequest.ADAPTER.asRepeated().encodedSizeWithTag(1, value.stage_requests) + value.unknownFields.size
      override fun encode(writer: ProtoWriter, value: GetStageRequestsResponse) {
        StageRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.stage_requests)
        writer.writeBytes(value.unknownFields)
      }

      // Writing unknown bytes first to the reverse writer places them after the list in the
      // finished output, the same layout the forward encode produces.
      override fun encode(writer: ReverseProtoWriter, value: GetStageRequestsResponse) {
        writer.writeBytes(value.unknownFields)
        StageRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.stage_requests)
      }

      override fun decode(reader: ProtoReader): GetStageRequestsResponse {
        val stage_requests = mutableListOf<StageRequest>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 entry decodes one nested element and appends it, so elements spread
            // across several occurrences are all collected.
            1 -> stage_requests.add(StageRequest.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetStageRequestsResponse(
          stage_requests = stage_requests,
          unknownFields = unknownFields
        )
      }

      // Unlike the user-id requests, redaction reaches into each element by applying
      // StageRequest.ADAPTER's own redact rules, then drops the unknown bytes.
      override fun redact(value: GetStageRequestsResponse): GetStageRequestsResponse = GetStageRequestsResponse(
        stage_requests = value.stage_requests.redactElements(StageRequest.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
