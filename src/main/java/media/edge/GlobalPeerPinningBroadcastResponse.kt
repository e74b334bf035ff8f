/*
 * Carries a single participant ID for a global pinning broadcast and converts it to and from
 * protobuf bytes through the Wire adapter in its companion. The adapter writes field 1 only when
 * the ID is non-empty and keeps any unrecognised tags from decoding so that they are written back
 * on encode. Equality and the cached hash include those preserved bytes.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize

/**
 * With both defaults the message encodes to zero bytes, and it decodes back to an instance equal
 * to the default.
 */
class GlobalPeerPinningBroadcastResponse(participant_id: String = "",
		unknownFields: okio.ByteString = okio.ByteString.EMPTY) :
		Message<GlobalPeerPinningBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
	val participantId: String = participant_id

	override fun newBuilder(): Nothing = throw AssertionError()

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is GlobalPeerPinningBroadcastResponse) return false
		if (unknownFields != other.unknownFields) return false
		if (participantId != other.participantId) return false
		return true
	}

	override fun hashCode(): Int {
		var result = super.hashCode
		if (result == 0) {
			// The hash is u*37+p for unknownFields hash u and ID hash p, and it is cached in
			// super.hashCode unless the result is zero.
			val hash = unknownFields.hashCode()
					.times(37).plus(participantId.hashCode())
			super.hashCode = hash
			result = hash
		}
		return result
	}

	override fun toString(): String {
		val result = mutableListOf<String>()
		result += """participant_id=${sanitize(participantId)}"""
		return result.joinToString(", ", prefix = "GlobalPeerPinningBroadcastResponse{", postfix = "}")
	}

	companion object {
		val ADAPTER: ProtoAdapter<GlobalPeerPinningBroadcastResponse> = object :
				ProtoAdapter<GlobalPeerPinningBroadcastResponse>(
				FieldEncoding.LENGTH_DELIMITED,
				GlobalPeerPinningBroadcastResponse::class,
				"type.googleapis.com/media.edge.GlobalPeerPinningBroadcastResponse",
				Syntax.PROTO_3,
				null,
				"media/client_edge.proto"
		) {
			override fun encodedSize(`value`: GlobalPeerPinningBroadcastResponse): Int {
				var size = value.unknownFields.size
				// Uses the same empty-string check as both encode methods, so the size matches;
				// for example, the ID "p1" costs one tag byte, one length byte and two data bytes,
				// 4 in all.
				if (value.participantId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
						value.participantId)
				return size
			}

			override fun encode(writer: ProtoWriter, `value`: GlobalPeerPinningBroadcastResponse): Unit {
				if (value.participantId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
						value.participantId)
				writer.writeBytes(value.unknownFields)
			}

			// Runs in reverse field order because this writer prepends, so the unknown bytes
			// written here end up after field 1, as in the forward encode.
			override fun encode(writer: ReverseProtoWriter,
					`value`: GlobalPeerPinningBroadcastResponse): Unit {
				writer.writeBytes(value.unknownFields)
				if (value.participantId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
						value.participantId)
			}

			override fun decode(reader: ProtoReader): GlobalPeerPinningBroadcastResponse {
				var participantId: String = ""
				// An absent tag 1 leaves the ID empty, and a repeated tag 1 keeps the last value;
				// every other tag is kept in unknownFields.
				val unknownFields = reader.forEachTag { tag ->
							when (tag) {
								1 -> participantId = ProtoAdapter.STRING.decode(reader)
								else -> reader.readUnknownField(tag)
							}
						}
				return GlobalPeerPinningBroadcastResponse(
						participant_id = participantId,
						unknownFields = unknownFields
				)
			}

			// Keeps the participant ID as it is and drops only the unknown bytes.
			override fun redact(`value`: GlobalPeerPinningBroadcastResponse):
					GlobalPeerPinningBroadcastResponse = GlobalPeerPinningBroadcastResponse(
						participant_id = value.participantId,
						unknownFields = okio.ByteString.EMPTY
					)
		}
	}
}
