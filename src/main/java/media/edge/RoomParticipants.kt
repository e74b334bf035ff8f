/*
 * Describes one room participant, with a peer ID, display name, optional user ID and a list of
 * ProducerState entries, and converts it to and from protobuf bytes through the Wire adapter in
 * its companion. Nested ProducerState values are sized, written and read by ProducerState.ADAPTER,
 * with one tag-2 entry per element. Proto3 strings are skipped when empty, userId only when null,
 * and unrecognised tags from decoding are kept and written back. Equality, the cached hash and
 * toString cover all four fields plus unknownFields.
 */
package media.edge

import app.media.ProducerState
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize

/**
 * All defaults encode to zero bytes, so a default instance and an empty byte string round-trip to
 * each other.
 */
class RoomParticipants(peer_id: String = "", producer_states: List<ProducerState> = emptyList(),
		display_name: String = "", userId: String? = null, unknownFields: okio.ByteString =
		okio.ByteString.EMPTY) : Message<RoomParticipants, Nothing>(ADAPTER, unknownFields) {
	val peerId: String = peer_id

	/**
	 * Stored as an unmodifiable copy, so the decoder's mutable list, or a caller's list, cannot
	 * change this message afterwards.
	 */
	val producerStates: List<ProducerState> = immutableCopyOf("producer_states",
			producer_states)

	val displayName: String = display_name

	/**
	 * Null means tag 4 is absent; an empty but non-null userId is still written and printed,
	 * unlike displayName.
	 */
	val userId: String? = userId

	override fun newBuilder(): Nothing = throw AssertionError()

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is RoomParticipants) return false
		if (unknownFields != other.unknownFields) return false
		if (peerId != other.peerId) return false
		if (producerStates != other.producerStates) return false
		if (displayName != other.displayName) return false
		if (userId != other.userId) return false
		return true
	}

	override fun hashCode(): Int {
		var result = super.hashCode
		if (result == 0) {
			val hash = unknownFields.hashCode()
					.times(37).plus(peerId.hashCode())
					.times(37).plus(producerStates.hashCode())
					.times(37).plus(displayName.hashCode())
					.times(37).plus(userId.hashCode())
			super.hashCode = hash
			result = hash
		}
		return result
	}

	override fun toString(): String {
		val result = mutableListOf<String>()
		result += """peer_id=${sanitize(peerId)}"""
		// The list is printed only when it is non-empty, using the elements' own toString rather
		// than sanitize.
		if (producerStates.isNotEmpty()) result += """producer_states=$producerStates"""
		result += """display_name=${sanitize(displayName)}"""
		userId?.let { result += """user_id=${sanitize(it)}""" }
		return result.joinToString(", ", prefix = "RoomParticipants{", postfix = "}")
	}

	companion object {
		val ADAPTER: ProtoAdapter<RoomParticipants> = object : ProtoAdapter<RoomParticipants>(
				FieldEncoding.LENGTH_DELIMITED,
				RoomParticipants::class,
				"type.googleapis.com/media.edge.RoomParticipants",
				Syntax.PROTO_3,
				null,
				"media/client_edge.proto"
		) {
			override fun encodedSize(`value`: RoomParticipants): Int {
				var size = value.unknownFields.size
				if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
				// Each ProducerState is sized as its own tag-2 entry by its adapter, and an empty
				// list contributes nothing.
				size += ProducerState.ADAPTER.asRepeated().encodedSizeWithTag(2, value.producerStates)
				if (value.displayName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.displayName)
				// Passed without a check because a null userId is counted as zero bytes, while an
				// empty string still costs two bytes for the tag and a zero length.
				size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.userId)
				return size
			}

			override fun encode(writer: ProtoWriter, `value`: RoomParticipants): Unit {
				if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
				ProducerState.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.producerStates)
				if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
				ProtoAdapter.STRING.encodeWithTag(writer, 4, value.userId)
				writer.writeBytes(value.unknownFields)
			}

			// Steps run in reverse tag order because the reverse writer prepends, so the unknown
			// bytes written first end up last, matching the forward encode.
			override fun encode(writer: ReverseProtoWriter, `value`: RoomParticipants): Unit {
				writer.writeBytes(value.unknownFields)
				ProtoAdapter.STRING.encodeWithTag(writer, 4, value.userId)
				if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
				ProducerState.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.producerStates)
				if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
			}

			override fun decode(reader: ProtoReader): RoomParticipants {
				var peerId: String = ""
				var userId: String? = null
				var displayName: String = ""
				val producerStates = mutableListOf<ProducerState>()
				val unknownFields = reader.forEachTag { tag ->
							when (tag) {
								1 -> peerId = ProtoAdapter.STRING.decode(reader)
								// Each tag-2 occurrence decodes one nested ProducerState and
								// appends it, so the list keeps wire order; repeated singular tags
								// keep their last value.
								2 -> producerStates.add(ProducerState.ADAPTER.decode(reader))
								3 -> displayName = ProtoAdapter.STRING.decode(reader)
								4 -> userId = ProtoAdapter.STRING.decode(reader)
								else -> reader.readUnknownField(tag)
							}
						}
				return RoomParticipants(
						peer_id = peerId,
						producer_states = producerStates,
						display_name = displayName,
						userId = userId,
						unknownFields = unknownFields
				)
			}

			// Returns a copy with the same fields and list, dropping only this message's unknown
			// bytes; the ProducerState elements are passed through as they are and not redacted
			// themselves.
			override fun redact(`value`: RoomParticipants): RoomParticipants = RoomParticipants(
						peer_id = value.peerId,
						producer_states = value.producerStates,
						display_name = value.displayName,
						userId = value.userId,
						unknownFields = okio.ByteString.EMPTY
					)
		}
	}
}
